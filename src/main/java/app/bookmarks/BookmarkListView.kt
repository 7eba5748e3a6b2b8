package app.bookmarks

import app.base.BaseView
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder

/**
 * Screen operations the bookmark list presenter can invoke.
 */
interface BookmarkListView : BaseView {
    fun showBookmarks(bookmarks: List<Bookmark>?)

    fun showEmptyState()

    fun setRefreshing(refreshing: Boolean)

    fun showRatePrompt()

    fun showFolders(folders: List<Folder>)

    fun showError()

    fun showUnreadCount(unreadCount: Int)

    fun clearBookmarks()

    fun showBookmarkDetails(bookmark: Bookmark)

    fun showSwipeHint()

    fun showLoading()

    fun hideLoading()

    /**
     * Shows a message given both as a resource id and as text.
     */
    fun showItemMessage(messageId: Int, text: String)

    fun showMessage(message: String)

    fun dismissDialog()

    fun hideProgress()

    fun showDialog()

    fun showFollowOnTwitter()

}
