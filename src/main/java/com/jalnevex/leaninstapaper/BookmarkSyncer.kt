package com.jalnevex.leaninstapaper

import api.RemoteFolder
import com.google.gson.JsonSyntaxException
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.BookmarkContent
import com.jalnevex.leaninstapaper.model.Folder
import com.jalnevex.leaninstapaper.model.LoggedInUser
import com.jalnevex.leaninstapaper.model.SavedUrl
import com.jalnevex.leaninstapaper.model.computeHave
import com.jalnevex.leaninstapaper.model.isLiked
import com.jalnevex.leaninstapaper.model.onlyLiked
import com.jalnevex.leaninstapaper.model.onlyPendingDownload
import com.jalnevex.leaninstapaper.model.onlyPendingLike
import com.jalnevex.leaninstapaper.model.onlyPendingMove
import data.BookmarksDao
import data.Settings
import app.bookmarks2.BookmarkFileStore
import app.bookmarks2.isExpired
import network.BookmarkListResponse
import api.InstapaperClient
import network.RemoteHighlight
import retrofit2.Call
import retrofit2.Response
import twitter.expand.TwitterHelper
import logging.Logger
import java.io.IOException

class BookmarkSyncer(
    private val instapaperClient: InstapaperClient,
    private val bookmarkDao: BookmarksDao,
    private val fileHelper: BookmarkFileStore,
    private val settings: Settings,
    private val user: LoggedInUser,
    private val twitterHelper: TwitterHelper
) : BooleanCallback {
  override fun onResult(force: Boolean) {
    if (!user.isLoggedIn) {
      // The bookmarks cannot be synced if the user is not logged in
      Logger.info("Cannot sync without being logged in")
      return
    }

    // New URLs and like changes are pushed on every call, whether or not a full sync is due.
    addNewBookmarks()
    syncLikeState()

    // syncFolders runs only when a sync is forced or due, and the list update runs only if the
    // folder sync succeeded. This keeps folder ids valid before bookmarks are assigned to them.
    if ((force || isSyncDue()) && syncFolders()) {
      // Update the folderId and state fields of all bookmarks in the database
      updateBookmarksList()
    }
    // Download content of bookmarks and update DB + filesystem
    downloadContent()
    if (shouldFetchHighlights()) {
      fetchHighlights()
    }
  }

  // API error codes 1220..1250 and 1550
  private fun isRetryableError(code: Int?): Boolean =
      code != null && (code in 1220..1250 || code == 1550)

  private fun removeSavedUrl(url: SavedUrl) {
    url.id?.let { bookmarkDao.deleteSavedUrl(it) }
  }

  // The standard folders followed by the stored ones.
  private fun loadFolders(): MutableList<Folder> {
    // The standard folders come first, and "starred" must precede the others so its ids are known
    // when they are processed. The -1 id marks them as not stored locally.
    val standardFolders =
        mutableListOf(
            Folder(-1, "starred"),
            Folder(-1, "unread"),
            Folder(-1, "archive")
        )
    standardFolders.addAll(bookmarkDao.getFolders())

    return standardFolders
  }

  /** Attempts to execute pending move operations, returning true if all were carried out. */
  private fun syncPendingMoves(bookmarks: List<Bookmark>): Boolean {
    val pendingMoves = bookmarks.onlyPendingMove()
    Logger.info("moveBookmarksPending: ${pendingMoves.size} bookmarks")
    for (bookmark in pendingMoves) {
      val call =
          when (bookmark.folderId) {
            "---delete---" -> instapaperClient.delete(bookmark.bookmarkId)
            "archive" -> instapaperClient.archive(bookmark.bookmarkId)
            "unread" -> instapaperClient.unarchive(bookmark.bookmarkId)
            else -> instapaperClient.move(bookmark.bookmarkId, bookmark.folderId)
          }

      var response: Response<Void>?
      var skipRequest = false
      try {
        response = call.execute()
      } catch (e: IOException) {
        Logger.error(e, "Error while trying to archive/delete/move bookmark")
        response = null
      }

      if (response == null || !response.isSuccessful) {
        val error = instapaperClient.parseError(response)
        val code = error?.errorCode
        // 1241 and 1242 mean the bookmark or folder is gone remotely. The move counts as done and
        // the local copy is deleted below.
        if (code != null && code in 1241..1242) {
          // The folder or bookmark no longer exists.  Give up on the move attempt.
          Logger.info("Missing bookmark or folder. It's fine, we can safely delete it.")
          skipRequest = true
        } else {
          if (error != null) {
            Logger.info(
                "Error: ${response?.code()} - ${error}. Target folder: ${bookmark.folderId}"
            )
          } else {
            Logger.info("Error: ${response?.code()}. Target folder: ${bookmark.folderId}")
          }

          // Give up on all pending moves.
          return false
        }
      }

      // A successful delete, or a skipped request, both remove the bookmark locally, both its
      // files and its row.
      if (bookmark.folderId != "---delete---" && !skipRequest) {
        // The bookmark moved, clear the pending move.
        bookmarkDao.insertBookmarks(bookmark.copy(pendingMove = false))
      } else {
        // The bookmark has been deleted or is missing remotely, delete it locally too.
        fileHelper.deleteBookmarks(bookmark.bookmarkId)

        bookmarkDao.deleteBookmarks(bookmark.bookmarkId)
      }
    }

    return true
  }

  private fun isSyncDue() =
      isExpired(settings.getLong(LAST_SYNC_TIME_SETTING, 0L), SYNC_INTERVAL)

  // fetch articles database
  fun downloadContent() {
    val bookmarks = bookmarkDao.getBookmarks().onlyPendingDownload()
    Logger.info("downloadBookmarksContent: ${bookmarks.size} bookmarks")
    for (bookmark in bookmarks) {
      val call: Call<BookmarkContent> = instapaperClient.fetchBookmarkContent(bookmark.bookmarkId)
      val response: Response<BookmarkContent>
      try {
        response = call.execute()
      } catch (e: IOException) {
        Logger.error(e)
        continue
      }

      val content = response.body()
      val contentBody = content?.body
      // A failed file save also lands here. Then parseError sees a successful response and is
      // unlikely to yield a code, so the bookmark stays pending and is retried.
      if (!response.isSuccessful ||
          content == null ||
          contentBody == null ||
          !fileHelper.saveContent(bookmark.bookmarkId, contentBody)) {
        val error = instapaperClient.parseError(response)
        val code = error?.errorCode

        // 1241 means the bookmark no longer exists on the server.
        if (code != null && code == 1241) {
          // The bookmark no longer exists.  Delete it locally.
          fileHelper.deleteBookmarks(bookmark.bookmarkId)

          bookmarkDao.deleteBookmarks(bookmark.bookmarkId)
        } else if (isRetryableError(code)) {
          Logger.info("Error: ${response.code()} - ${error}.")
          // The download failed, but it's worth trying again later.
          bookmarkDao.insertBookmarks(bookmark.copy(state = Bookmark.STATE_ERROR))
        } else {
          // The download failed, but it's worth trying again.
          Logger.info("Error: ${response.code()} - ${error}.")
          // The bookmark stays pending download and is retried on the next call.
          continue
        }
      } else {
        val downloadedBookmark =
            bookmark.copy(
                sourceTitle = content.sourceTitle,
                author = content.author,
                excerpt = content.excerpt,
                imageUrl = content.imageUrl,
                state = Bookmark.STATE_DOWNLOADED,
            )

        bookmarkDao.insertBookmarks(downloadedBookmark)
      }
    }
  }

  fun fetchHighlights() {
    for (bookmark in bookmarkDao.getBookmarks()) {
      Logger.info("Fetching highlights of bookmark ${bookmark.bookmarkId}")
      val call: Call<List<RemoteHighlight>> =
          instapaperClient.fetchHighlights(bookmark.bookmarkId)
      val response: Response<List<RemoteHighlight>>
      try {
        response = call.execute()
      } catch (e: IOException) {
        Logger.error(e)
        continue
      }
      val highlights = response.body()

      if (highlights == null || !response.isSuccessful) {
        val error = instapaperClient.parseError(response)
        val code = error?.errorCode
        if (code != null && code == 1241) {
          // The bookmark no longer exists. Delete it locally.
          fileHelper.deleteBookmarks(bookmark.bookmarkId)
          bookmarkDao.deleteBookmarks(bookmark.bookmarkId)
        } else if (isRetryableError(code)) {
          Logger.info("Error: ${response.code()} - ${error}.")
          // The highlights are fetched again on the next sync; the download state stays as it is.
        } else {
          Logger.info("Error: ${response.code()} - ${error}.")
          continue
        }
      } else {
        Logger.info("Highlights: ${highlights}")
        // All highlights not present in the API response should be deleted.
        val highlightsToDelete =
            bookmarkDao.getHighlightsForBookmark(bookmark.bookmarkId)
                .filter {
                  // Local highlights are matched to the server by remoteId against dbId. Any that
                  // the server did not return are removed.
                  highlights.none { highlightFromApi -> highlightFromApi.dbId == it.remoteId }
                }

        bookmarkDao.deleteHighlights(*highlightsToDelete.toTypedArray())

        val highlightsToUpdate = highlights.map { it.toHighlight() }
        bookmarkDao.updateHighlights(*highlightsToUpdate.toTypedArray())
      }
    }
  }


  private fun addNewBookmarks() {
    val savedUrls = bookmarkDao.getSavedUrls()
    Logger.info("addBookmarks: ${savedUrls.size} bookmarks")
    for (url in savedUrls) {
      // Resolve twitter links to their target url
      val convertedUrl = twitterHelper.expandUrl(url.url) ?: url.url

      var response: Response<List<Bookmark>>?
      try {
        response = instapaperClient.addBookmark(convertedUrl).execute()
      } catch (e: IOException) {
        Logger.error(e, "Error while trying to add bookmark")
        response = null
      } catch (e: JsonSyntaxException) {
        Logger.warn(e, "Error while deserializing bookmark")
        response = null
      }

      if (response == null || !response.isSuccessful) {
        val error = instapaperClient.parseError(response)
        Logger.info("API Error: $error")

        // A null error code is not in the range, so the saved URL is kept and retried. Codes
        // 1220..1250 drop it for good.
        if (error?.errorCode in 1220..1250) {
          removeSavedUrl(url)
        } else {
          Logger.info("Error: ${response?.code()} - ${error}.")
        }
        continue
      }

      val bookmark = response.body()?.firstOrNull()
      // A success with an empty body keeps the saved URL, so it will be sent again.
      if (bookmark != null) {
        bookmarkDao.insertBookmarks(bookmark)
        removeSavedUrl(url)
      }
    }
  }


  private fun syncLikeState() {
    val pendingLikeBookmarks = bookmarkDao.getBookmarks().onlyPendingLike()
    Logger.info("Syncing like state of ${pendingLikeBookmarks.size} bookmarks")
    for (bookmark in pendingLikeBookmarks) {
      val call = if (bookmark.isLiked()) {
        instapaperClient.like(bookmark.bookmarkId)
      } else {
        instapaperClient.unlike(bookmark.bookmarkId)
      }

      var response: Response<Void>?
      var isSuccess: Boolean? = null
      try {
        response = call.execute()
      } catch (e: IOException) {
        Logger.error(e, "Error while trying to sync liked/unliked bookmark")
        response = null
      }

      // Stays null on a network failure, so the pending like flag is kept for a retry.
      isSuccess = response?.isSuccessful
      if (response == null || !response.isSuccessful) {
        val error = instapaperClient.parseError(response)
        val code = error?.errorCode
        if (code != null && code in 1241..1242) {
          // The folder or bookmark no longer exists.  Give up on the like attempt.
          Logger.info("Missing bookmark or folder. It's fine, we can safely delete it.")
          // A missing bookmark or folder makes the like moot, so the pending flag is cleared
          // anyway.
          isSuccess = true
        } else {
          if (error != null) {
            Logger.info(
              "Error: ${response?.code()} - ${error}. Target folder: ${bookmark.folderId}"
            )
          } else {
            Logger.info("Error: ${response?.code()}. Target folder: ${bookmark.folderId}")
          }
        }
      }

      if (isSuccess == true) {
        // The bookmark like state is now synced
        bookmarkDao.insertBookmarks(bookmark.copy(pendingLike = false))
      }
    }
  }

  fun updateBookmarksList() {
    Logger.info("updateBookmarksList")
    // Load bookmark list and folder list and write results to the database.
    val referenceBookmarksById = LinkedHashMap<Long, Bookmark>()
    for (bookmark in bookmarkDao.getBookmarks()) {
      referenceBookmarksById[bookmark.bookmarkId] = bookmark
    }

    val bookmarksToUpdate = LinkedHashMap<Long, Bookmark>()
    val bookmarksToDelete = LinkedHashSet<Long>()
    var bookmarkIdsInStarred = listOf<Long>()
    // Pending local moves must reach the server before listing. Otherwise the server listing would
    // put the bookmarks back in their old folders. One failed move stops the whole sync.
    if (!syncPendingMoves(referenceBookmarksById.values.toList())) {
      // Give up and abort the sync, we don't want to do it until the folder status is good.
      return
    }
    // The moves just sent are stored without their pending flag (or deleted): list from that state,
    // or the listing would write the flags back.
    referenceBookmarksById.clear()
    bookmarkDao.getBookmarks().associateByTo(referenceBookmarksById) { it.bookmarkId }

    val folders = loadFolders()
    for (folder in folders) {
      // We will request the full list of bookmarks for this folder, telling the server which
      // bookmarks we already have.

      // First collect the bookmarks of this folder. If the starred folder is requested, the liked
      // ones are sent as well.
      val bookmarkIdAndHash =
          referenceBookmarksById.values
              .filter { (it.folderId == folder.folderId || folder.folderId == "starred" && it.liked) }
      // At most 500 known bookmarks are reported as already held, and at most 500 are requested.
      // The filter keeps stored order, so with more than 500, the ones past 500 are not sent as
      // held.
      val have = bookmarkIdAndHash.take(500).computeHave()
      val call: Call<BookmarkListResponse> =
          instapaperClient.listBookmarks(folder.folderId, have, 500)
      val response: Response<BookmarkListResponse>
      try {
        response = call.execute()
      } catch (e: IOException) {
        Logger.error(e)
        // A network failure on any folder aborts the whole list sync. Nothing is written, and the
        // last sync time is not updated, so the sync is due again next time.
        return
      }

      if (response.isSuccessful) {
        val serverBookmarks = response.body()?.bookmarks?.map { it.toBookmark() } ?: listOf()
        for (bookmark in serverBookmarks) {
          val oldBookmark = referenceBookmarksById[bookmark.bookmarkId]
          var newBookmark =
              oldBookmark?.copy(
                  // Absorb the simple metadata fields if they have changed.
                  title = bookmark.title,
                  progress = bookmark.progress,
                  progressTimestamp = bookmark.progressTimestamp,
                  hash = bookmark.hash,
                  folderId =
                      // Absorb the folder id from the server response if we aren't requesting its
                      // contents with "starred".
                      (if (folder.folderId == "starred") oldBookmark.folderId ?: "starred" else folder.folderId),
                  liked = if(folder.folderId == "starred") true else bookmark.liked
              )

          if (newBookmark == null) {
            // We didn't have a bookmark with this id.  Accept the new one.
            newBookmark = bookmark.copy(folderId = folder.folderId)
          }

          referenceBookmarksById[newBookmark.bookmarkId] = newBookmark
          bookmarksToUpdate[newBookmark.bookmarkId] = newBookmark
          // A bookmark the server still returns in a later folder must not be deleted, even if an
          // earlier folder listed it as removed.
          bookmarksToDelete.remove(newBookmark.bookmarkId)
        }

        val bookmarkIdsToDelete = response.body()?.removedIds?.map { it.toLong() } ?: listOf()
        if(folder.folderId == "starred") {
          // if we are fetching the starred folder, overwrite the local starred state with the starred ids from the server response
          bookmarkIdsInStarred = serverBookmarks.map { it.bookmarkId }
          for (id in bookmarkIdsToDelete) {
            // These bookmarks are no longer starred on the server.
            val bookmark = referenceBookmarksById[id] ?: continue
            if (bookmark.folderId == "starred") {
              // Only known as a starred entry: delete it locally.
              bookmarksToDelete.add(id)
            } else {
              // The bookmark stays in its folder but is no longer liked.
              val newBookmark =
                  bookmark.copy(
                      liked = false
                  )
              referenceBookmarksById[id] = newBookmark
              bookmarksToUpdate[id] = newBookmark
            }
          }

          // Runs only when some bookmark in this pass's pending updates is liked or sits in
          // "starred"; otherwise the local liked order is left as it is. Local liked bookmarks the
          // server did not return go after the server's ones, keeping their old relative order.
          // For example, with 3 server bookmarks and 2 such local ones, the local ones get
          // positions 3 and 4 and the server ones get 0, 1 and 2.
          if (!bookmarksToUpdate.values.none { it.liked || it.folderId == "starred" }) {
            // do not override local liked bookmark order in case no bookmark is locally liked or in starred folder
            val missingBookmarksFromRemoteStarred = referenceBookmarksById.values.filter{ !serverBookmarks.map { it.bookmarkId }.contains(it.bookmarkId) }
            val localBookmarksInStarred = missingBookmarksFromRemoteStarred.onlyLiked().sortedWith(PositionInLikedComparator())
            var i = serverBookmarks.size
            for (bookmark in localBookmarksInStarred) {
              val newBookmark = bookmark.copy(
                  positionInLiked = i
              )
              referenceBookmarksById[bookmark.bookmarkId] = newBookmark
              bookmarksToUpdate[newBookmark.bookmarkId] = newBookmark
              i++
            }

            i = 0
            // Server order becomes the liked order. Ids never seen locally are skipped without
            // taking a position, so the positions stay contiguous.
            for (bookmark in serverBookmarks) {
              val oldBookmark = referenceBookmarksById[bookmark.bookmarkId]
              val newBookmark = oldBookmark?.copy(
                  positionInLiked = i,
              )
              if (newBookmark == null) continue
              referenceBookmarksById[newBookmark.bookmarkId] = newBookmark
              bookmarksToUpdate[newBookmark.bookmarkId] = newBookmark
              i++
            }
          }
        } else {
          // handle all other folders
          for (id in bookmarkIdsToDelete) {
            // bookmarkIdsInStarred is only filled once "starred" has been processed. loadFolders
            // puts "starred" first, so every later folder sees it, but if "starred" failed, its
            // list stays empty and these ids are deleted outright.
            if (id in bookmarkIdsInStarred) {
              referenceBookmarksById[id]?.let {
                // put it into the starred folder instead of just removing it locally
                val newBookmark =
                    it.copy(
                        // Still starred on the server, keep it in the starred folder.
                        folderId = "starred"
                    )
                referenceBookmarksById[id] = newBookmark
                bookmarksToUpdate[id] = newBookmark
              }
              continue
            }

            bookmarksToDelete.add(id)
          }
        }
      }
    }

    if (!bookmarksToUpdate.isEmpty()) {
      bookmarkDao.insertBookmarks(*bookmarksToUpdate.values.toTypedArray())
    }

    val bookmarkIdsToDelete = bookmarksToDelete.toLongArray()
    if (bookmarkIdsToDelete.isNotEmpty()) {
      fileHelper.deleteBookmarks(*bookmarkIdsToDelete)
      bookmarkDao.deleteBookmarks(*bookmarkIdsToDelete)
    }

    // Only reached when every folder was listed, or when a non-IOException failure response was
    // skipped. This timestamp drives isSyncDue.
    settings.putLong(LAST_SYNC_TIME_SETTING, System.currentTimeMillis())
  }

  fun syncFolders(): Boolean {
    val response: Response<List<RemoteFolder>>
    try {
      response = instapaperClient.listFolders().execute()
    } catch (e: IOException) {
      Logger.error(e)
      return false
    }

    if (response.isSuccessful) {
      val folders = response.body()?.map { it.toFolder() }
      if (folders != null) {
        // Keep the local ids of folders that are already stored.
        val dbFolders = bookmarkDao.getFolders()
        val storedFolders =
            folders.map { folder ->
              val dbFolder = dbFolders.find { it.folderId == folder.folderId }
              // Reusing the stored local id makes the insert replace the existing row instead of
              // adding a duplicate.
              dbFolder?.let { folder.copy(id = it.id) } ?: folder
            }
        bookmarkDao.insertFolders(*storedFolders.toTypedArray())
        // Folders no longer on the server are removed after the insert, by comparing folderId.
        val folderIdsToDelete =
            bookmarkDao.getFolders().filter { dbFolder ->
          folders.none { it.folderId == dbFolder.folderId }
        }
        bookmarkDao.deleteFolders(*folderIdsToDelete.toTypedArray())
      }
    } else {
      val error = instapaperClient.parseError(response)
      Logger.info("Error: ${response.code()} - ${error}.")
      return false
    }

    return true
  }

  fun shouldFetchHighlights() = true

  companion object {
    /**
     * In milliseconds, checked against the last sync time: a sync is due 10 seconds after the
     * previous one.
     */
    private const val SYNC_INTERVAL: Long = 10000L
  }

  class PositionInLikedComparator : Comparator<Bookmark> {
    override fun compare(o1: Bookmark, o2: Bookmark): Int {
      // compareValues sorts null positions before all others.
      return compareValues(o1.positionInLiked, o2.positionInLiked)
    }
  }
}

private const val LAST_SYNC_TIME_SETTING = "last_sync_time"
