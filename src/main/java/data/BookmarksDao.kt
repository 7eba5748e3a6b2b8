package data

import io.reactivex.Flowable
import io.reactivex.Maybe

import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder
import com.jalnevex.leaninstapaper.model.Highlight
import com.jalnevex.leaninstapaper.model.SavedUrl

interface BookmarksDao {

    fun getBookmarks(): List<Bookmark>

    fun observeLikedBookmarks(): Flowable<List<Bookmark>>

    fun insertBookmarks(vararg bookmarks: Bookmark)

    fun deleteBookmarks(vararg ids: Long)

    /**
     * Takes the Int id of a SavedUrl, while deleteBookmarks takes Long bookmark ids.
     */
    fun deleteSavedUrl(id: Int)

    fun clearSavedUrls()

    fun insertSavedUrl(savedUrl: SavedUrl)

    fun getSavedUrls(): List<SavedUrl>

    fun clearBookmarks()

    /**
     * Folders are observable here as a Maybe and also as a Flowable through observeFolderList.
     */
    fun observeFolders(): Maybe<List<Folder>>

    fun getFolders(): List<Folder>

    fun insertFolders(vararg folders: Folder)

    fun deleteFolders(vararg folders: Folder)

    fun observeFolderList(): Flowable<List<Folder>>

    fun insertHighlights(vararg highlights: Highlight)

    fun updateHighlights(vararg highlights: Highlight)

    fun deleteHighlights(vararg highlights: Highlight)

    fun getHighlightsForBookmark(bookmarkId: Long): List<Highlight>

    /**
     * Returns a stream of the folder's bookmarks rather than a one-time list.
     */
    fun observeBookmarksInFolder(folderId: String): Flowable<List<Bookmark>>
}
