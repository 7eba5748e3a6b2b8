/*
 * Turns Bookmark items into RecyclerView rows, diffing list updates with BookmarkDiffCallback and
 * leaving all binding and click handling to BookmarkListPresenter. An item whose bookmarkId is -1
 * becomes a rate prompt row (view type 2), and every other item becomes a bookmark row (view type
 * 1). Swiping is exposed through SwipeableAdapter for SwipeToArchiveCallback. The presenter
 * decides both whether a row may swipe and what archiving does.
 */
package app.bookmarks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.SwipeableAdapter
import app.ui.SwipeableViewHolder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.model.Bookmark
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class BookmarkAdapter(
        private val presenter: BookmarkListPresenter
) : ListAdapter<Bookmark, BookmarkAdapter.BaseViewHolder>(BookmarkDiffCallback),
        SwipeableAdapter {

    /**
     * The presenter gets the holder as its base type for both row kinds and fills it from the item
     * at this position.
     */
    override fun onBindViewHolder(holder: BookmarkAdapter.BaseViewHolder, position: Int) {
        val bookmark = getItem(position)
        presenter.bindBookmark(holder, bookmark)
    }

    /**
     * viewType comes from getItemViewType. The value 2 builds a rate row with both buttons wired
     * to the presenter, and any other value builds a bookmark row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        val holder: BaseViewHolder

        //noinspection IfCanBeSwitch
        if (viewType == 2) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rate_item, parent, false)
            val rateViewHolder = RateViewHolder(view)

            // setup view
            rateViewHolder.notNowButton.setOnClickListener { presenter.onNotNowClicked() }
            rateViewHolder.rateButton.setOnClickListener { presenter.onRateClicked() }
            holder = rateViewHolder
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bookmark_item, parent, false)
            val bookmarkViewHolder = BookmarkViewHolder(view)

            // open the bookmark on click
            bookmarkViewHolder.itemView.setOnClickListener {
                // The bookmark is read from the holder when the click happens, not captured here,
                // so a recycled holder opens the bookmark it currently holds; while it is null, a
                // click does nothing.
                bookmarkViewHolder.bookmark?.let { presenter.onBookmarkClicked(it) }
            }
            holder = bookmarkViewHolder
        }

        return holder
    }

    override fun canSwipe(itemView: RecyclerView.ViewHolder): Boolean {
        return presenter.canSwipe(itemView)
    }

    /**
     * Looks up the swiped row's bookmark in the current list and lets the presenter archive it.
     */
    override fun archiveItem(position: Int) {
        val bookmark = getItem(position)
        presenter.archiveBookmark(bookmark)
    }

    /**
     * A bookmarkId of -1 marks the rate prompt item. For example, an item with id -1 gets type 2
     * and inflates rate_item, while one with id 42 gets type 1 and inflates bookmark_item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).bookmarkId == -1L) {
            2
        } else {
            1
        }
    }

    /* Base view holder */

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /* Bookmark view holder */

    class BookmarkViewHolder(view: View,
                             var bookmark: Bookmark? = null
    ) : BaseViewHolder(view), SwipeableViewHolder {

        /**
         * Each view is looked up once per holder and reused on every rebind.
         */
        private val titleView: TextView = view.findViewById(R.id.title)
        private val subtitleView: TextView = view.findViewById(R.id.subtitle)
        private val excerptView: TextView = view.findViewById(R.id.excerpt)
        private val thumbnailView: ImageView = view.findViewById(R.id.thumbnail)

        fun setExcerpt(excerpt: String?) {
            excerptView.text = excerpt
        }

        fun setSubtitle(subtitle: String?) {
            subtitleView.text = subtitle
        }

        fun setThumbnail(thumbnail: String?) {
            Glide.with(thumbnailView.context)
                    .load(thumbnail)
                    .apply(RequestOptions.centerCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(thumbnailView)

            // The load runs for every value, and the view is collapsed with GONE when thumbnail is
            // null or empty, so a row without a thumbnail leaves no gap.
            thumbnailView.visibility = if (thumbnail.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        fun setTitle(title: String?) {
            titleView.text = title
        }

        /* implements swipeable viewholder */

        override fun onItemSelected() {
            // not used here
        }

        /**
         * Both callbacks stay, even though empty, because SwipeToArchiveCallback calls them on the
         * holder it casts to SwipeableViewHolder.
         */
        override fun onItemClear() {
            // not used here
        }
    }

    /* Rate view holder */

    class RateViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Click listeners for these buttons are set once, in onCreateViewHolder.
         */
        val notNowButton: Button = view.findViewById(R.id.not_now)
        val rateButton: Button = view.findViewById(R.id.rate)
    }

}
