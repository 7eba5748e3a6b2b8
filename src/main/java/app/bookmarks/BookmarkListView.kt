package app.bookmarks

import app.base.BaseView
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder

/**
 * Screen operations the bookmark list presenter can invoke.
 */
interface BookmarkListView : BaseView {
    fun showBookmarks(bookmarks: List<Bookmark>?)

    fun showSaveUrlDialog()

    fun startSync(force: Boolean)

    fun openSettings()

    fun showFolders(folders: List<Folder>)

    fun openAbout()

    fun showToast(messageId: Int)

    fun showUnexpectedError()

    fun showBookmarkDetails(bookmark: Bookmark)

    fun openLogin()

    fun showCreateFolderDialog()

    fun showArchivedWithUndo()

    /**
     * Adds the tab of a built-in folder: the string id of its title, and its folder id.
     */
    fun showFolderTab(titleId: Int, folderId: String)

    fun showAnnouncement(message: String)

    fun openForcedUpdate()

    fun showProgress()

    fun hideProgress()

    fun showFollowOnTwitter()

}
