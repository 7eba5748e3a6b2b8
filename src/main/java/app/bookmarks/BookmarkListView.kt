package app.bookmarks

import app.base.BaseView
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder

/**
 * Screen operations the bookmark list presenter can invoke.
 */
interface BookmarkListView : BaseView {
    fun showBookmarks(bookmarks: List<Bookmark>)

    fun showEmptyState()

    fun setRefreshing2(refreshing: Boolean)

    fun showRatePrompt()

    fun stopRefreshing()

    /**
     * Folder entries may be null, so implementations must handle null items.
     */
    fun showFolders(folders: List<Folder?>)

    fun showError()

    fun showUnreadCount(unreadCount: Int)

    fun clearBookmarks()

    fun showBookmarkDetails(bookmark: Bookmark?)

    fun showSwipeHint()

    fun showLoading()

    fun hideLoading()

    fun openSearch()

    fun openSettings()

    fun openSignIn()

    fun showTitle(title: String)

    /**
     * Shows a message given both as a resource id and as text.
     */
    fun showMessage(messageId: Int, text: String)

}
