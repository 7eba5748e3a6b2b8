/*
 * Declares what the bookmark list screen asks of its presenter: loading and refreshing bookmarks,
 * and reacting to menu, tab, folder, URL and rating actions. It also covers the adapter's binding,
 * swipe and archive calls.
 */
package app.bookmarks

import androidx.recyclerview.widget.RecyclerView
import app.base.BasePresenter
import com.jalnevex.leaninstapaper.model.Bookmark

interface BookmarkListPresenter : BasePresenter<BookmarkListView> {
    fun onAboutClicked()

    fun loadBookmarks()

    fun refresh()

    fun logout()

    fun undoArchive()

    fun onSettingsClicked()

    fun onBookmarkArchived(bookmark: Bookmark)

    fun bindBookmark(holder: BookmarkAdapter.BaseViewHolder, bookmark: Bookmark)

    /**
     * Reached from the swipe callback through the adapter; returning false turns swiping off for
     * that row.
     */
    fun canSwipe(viewHolder: RecyclerView.ViewHolder): Boolean

    fun onCreateFolderClicked()

    fun onRateClicked()

    fun onNotNowClicked()

    fun onFollowOnTwitterClicked()

    fun onTabSelected(tag: Any?)

    fun onUrlEntered(url: String)

    fun onRefresh()

    fun onFabClicked()

    fun onBookmarkClicked(bookmark: Bookmark)

    fun archiveBookmark(bookmark: Bookmark)

    fun createFolder(name: String)
}
