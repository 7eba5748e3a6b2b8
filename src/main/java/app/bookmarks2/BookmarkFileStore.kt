package app.bookmarks2

/** A persistent store for the HTML content of articles. */
interface BookmarkFileStore {
    /** Saves the actual content for a bookmark. */
    fun saveContent(bookmarkId: Long, content: String): Boolean

    /** Deletes content for the given bookmark(s). */
    fun deleteBookmarks(vararg bookmarkId: Long): Boolean

    /** Reads the saved content for a bookmark, or null if there is none. */
    fun readContent(bookmarkId: Long): String?
}
