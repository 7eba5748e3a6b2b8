package app.bookmarks2

import timber.log.Timber
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/** Responsible for all interactions with the file system related to bookmarks. */
class FileBookmarkStore(private val filesDir: File) : BookmarkFileStore {
    /**
     * Content for a bookmark lives under filesDir at bookmarks/<id>/index.htm.
     */
    private val bookmarksFolder = "bookmarks"
    private val indexFileName = "index.htm"

    /** Returns the file handler for a bookmark's content. */
    private fun indexFile(id: Long) = File(filesDir, "${bookmarkPath(id)}${File.separator}$indexFileName")

    private fun bookmarkDir(id: Long) = File(filesDir, bookmarkPath(id))

    /**
     * Path relative to filesDir. For example, id 42 gives "bookmarks/42" where the separator is
     * "/".
     */
    private fun bookmarkPath(id: Long) = "$bookmarksFolder${File.separator}$id"

    /** Saves the actual content for a bookmark. */
    override fun saveContent(id: Long, content: String) = try {
        val dir = bookmarkDir(id)
        dir.delete()
        // mkdirs also creates the shared "bookmarks" parent on the first save.
        dir.mkdirs()

        File(dir, indexFileName).apply {
            createNewFile()
            writeText(content)
        }

        true
    } catch (e: IOException) {
        Timber.e(e)
        false
    }

    /** Deletes content for the given bookmark(s). */
    override fun deleteBookmarks(vararg bookmarkId: Long) = try {
        bookmarkId.map {
            bookmarkDir(it).deleteRecursively()
        }

        true
    } catch (e: IOException) {
        Timber.e(e)
        false
    }

    override fun readContent(id: Long): String? = try {
        indexFile(id).bufferedReader().use { it.readText() }
    } catch (e: FileNotFoundException) {
        null
    } catch (e: IOException) {
        Timber.e(e)
        null
    }
}
