/*
 * Pulls the bookmark list from Pocket and reconciles the local database and content files with it.
 * onResult starts a sync only when the user is logged in. syncBookmarks indexes local bookmarks by
 * id, runs the fetch request and merges each remote bookmark into its local copy. It then inserts
 * the fetched set and removes the local ids the response no longer lists, from both the file store
 * and the DAO. An IOException or a null body returns early with no writes, while a non-successful
 * response writes only the sync time.
 */
package app.bookmarks2

import com.google.gson.Gson
import com.jalnevex.leaninstapaper.BooleanCallback
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.LoggedInUser
import data.BookmarksDao
import data.Settings
import pocket.api.PocketClient
import twitter.expand.TwitterHelper
import timber.log.Timber
import java.io.IOException
import java.util.LinkedHashMap
import java.util.LinkedHashSet

/** Responsible for syncing bookmarks from Pocket. */
class BookmarkSyncer(
        private val pocketClient: PocketClient,
        private val bookmarkDao: BookmarksDao,
        private val fileHelper: BookmarkFileStore,
        private val settings: Settings,
        private val user: LoggedInUser,
        gson: Gson,
        twitterHelper: TwitterHelper
) : BooleanCallback {

    override fun onResult(change: Boolean) {
        if (!user.isLoggedIn) {
            Timber.d("Cannot sync without being logged in")
            return
        }

        syncBookmarks()
    }

    fun syncBookmarks() {
        Timber.d("updateBookmarksList")
        // Duplicate ids in the DAO result collapse to the last one; this map supplies the local
        // copy that each remote bookmark is merged into.
        val existingBookmarks = bookmarkDao.getBookmarks().associateByTo(LinkedHashMap<Long, Bookmark>()) {
                it.bookmarkId
        }

        val fetchedBookmarks = LinkedHashMap<Long, Bookmark>()
        val deletedBookmarkIds = LinkedHashSet<Long>()

        val request = pocketClient.fetchBookmarks()

        val bookmarks = try {
            request.execute()
        } catch (e: IOException) {
            Timber.e(e)
            return
        }

        if (bookmarks.isSuccessful) {
            // Only the map's values are used, and a null body or null bookmarks map ends the sync
            // before the sync time is saved.
            val parsed = bookmarks.body()?.bookmarks?.values?.map {
                it.toBookmark()
            } ?: return
            Timber.d("Remote bookmarks: $parsed")
            // Every local id counts as deleted until the response lists it.
            deletedBookmarkIds.addAll(existingBookmarks.keys)

            for (bm in parsed) {
                var newBm = bm
                // A stored bookmark keeps every field not named in copy, takes the remote url,
                // title, progress and the other listed fields, and has its folder forced to
                // unread.
                existingBookmarks[newBm.bookmarkId]?.apply {
                    // Merge with existing values.
                    newBm = copy(url = newBm.url, title = newBm.title, sourceTitle = newBm.sourceTitle,
                            author = newBm.author, excerpt = newBm.excerpt, imageUrl = newBm.imageUrl,
                            progress = newBm.progress, progressTimestamp = newBm.progressTimestamp,
                            folderId = "unread", timeUpdated = newBm.timeUpdated)
                }

                existingBookmarks[newBm.bookmarkId] = newBm
                fetchedBookmarks[newBm.bookmarkId] = newBm
                // Example: local ids {1, 2, 3} and remote ids {2, 4} insert 2 and 4 and leave {1,
                // 3} to delete.
                deletedBookmarkIds.remove(newBm.bookmarkId)
            }
        } else {
            Timber.d("Get request failed: $bookmarks")
        }

        if (fetchedBookmarks.isNotEmpty()) {
            bookmarkDao.insertBookmarks(*fetchedBookmarks.values.toTypedArray())
        }

        val deletedBookmarkIdArray = deletedBookmarkIds.toLongArray()
        if (deletedBookmarkIdArray.isNotEmpty()) {
            // Content files are removed before the rows, and the file store's Boolean result is
            // not checked.
            fileHelper.deleteBookmarks(*deletedBookmarkIdArray)
            bookmarkDao.deleteBookmarks(*deletedBookmarkIdArray)
        }

        // Also written after a non-successful response, when nothing was inserted or deleted.
        settings.putLong("last_sync_time", System.currentTimeMillis())
    }
}
