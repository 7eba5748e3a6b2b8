/*
 * Declares what a reader screen's presenter offers: attaching and detaching a BookmarkView with a
 * Bookmark, then acting on that bookmark's folder, like state, font and links.
 */
package app.options

import com.jalnevex.leaninstapaper.model.Bookmark

interface BookmarkPresenter {

    fun onStart()
    fun setFontFamily(fontName: String)
    fun onPause()
    fun detachView(view: BookmarkView)
    fun updateMenu()
    fun share()
    fun openInBrowser()
    fun getFontFamily(): String
    fun attachView(view: BookmarkView, bookmark: Bookmark)
    fun archive()
    fun like()
    fun unlike()
    fun saveLink(link: String)
    fun delete()
    fun increaseFontSize()
    fun decreaseFontSize()
    fun moveToFolder(folderId: String)
    fun loadFolders()
}
