package app.bookmarks

import androidx.recyclerview.widget.RecyclerView
import app.base.BasePresenter
import com.jalnevex.leaninstapaper.model.Bookmark

/**
 * Presenter for the bookmark list screen; the adapter delegates binding, clicks, swipe checks and
 * archiving to it.
 */
interface BookmarkListPresenter : BasePresenter<BookmarkListView> {
    fun loadMore()

    fun loadBookmarks()

    fun refresh()

    fun openFolders()

    fun addBookmark()

    fun onViewResumed()

    fun openBookmark(it: Bookmark)

    /**
     * Binds one row; the holder can be either a bookmark row or the rate prompt row.
     */
    fun bindBookmark(holder: BookmarkAdapter.BaseViewHolder, bookmark: Bookmark)

    /**
     * Decides per row whether a swipe to archive is allowed.
     */
    fun canSwipe(viewHolder: RecyclerView.ViewHolder): Boolean

    fun onSearch()

    fun onRateClicked()

    fun onNotNowClicked()

    fun openSettings()

    fun onItemChanged(data: Any?)

    fun onSearchQuery(query: String)

    fun onRefresh()

    fun onSignOut()

    fun onBookmarkClicked(bookmark: Bookmark)

    fun archiveBookmark(bookmark: Bookmark)

    fun onFolderSelected(slug: String)
}
