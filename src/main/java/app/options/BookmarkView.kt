/*
 * Declares what the presenter needs from its screen: rendering article content and state flags,
 * showing messages and folder choices, handing links to share or open, and reporting
 * scrollPosition for saving reading progress.
 */
package app.options

import com.jalnevex.leaninstapaper.model.Bookmark

interface BookmarkView {
    fun showError()
    fun showContent(content: String, bookmark: Bookmark, fontSize: Float, fontName: String)
    fun onBookmarkChanged(bookmark: Bookmark?)
    fun showMessage(message: Int)
    fun setLiked(liked: Boolean)
    fun setFontFamily(selectedFont: String)
    fun setTitle(title: String?)
    fun shareLink(url: String, title: String)
    fun openUrl(url: String)
    val scrollPosition: Float
    fun showInvalidBookmark()
    fun showInvalidUrl()
    fun showArchived()
    fun showFolders(folders: List<SelectableFolder>)
    fun setFontSize(fontSize: Float)
}
