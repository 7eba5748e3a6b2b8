/*
 * Runs NetworkSyncService against the test server and checks three things: the local database, the
 * file content store and what the server receives. The sync helper starts one forced sync and
 * blocks on a latch until the service answers through its ResultReceiver, so every assertion after
 * it sees a finished sync. The local helper reads all stored bookmarks keyed by id. Tests seed the
 * server through its add methods and the database through TestApp.inBackground. Most sync twice,
 * to cover both pulling the server's state and pushing pending local changes.
 */
package com.jalnevex.leaninstapaper.service

import android.os.Bundle
import android.os.ResultReceiver
import app.bookmarks2.FileBookmarkStore
import com.jalnevex.leaninstapaper.TestApp
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.SavedUrl
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkSyncServiceTest {
    @get:Rule
    val standIn = TestApp.StandIn(signedIn = false)
    private val server get() = standIn.server

    /** Runs one forced sync through the service, as the list's refresh does, and waits for its answer. */
    private fun sync() {
        val done = CountDownLatch(1)
        // Created with a null handler, so onReceiveResult runs on the thread that sends the
        // result. That lets it release the latch while the test thread is blocked. Any result code
        // counts, so the asserts after sync() decide success.
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) = done.countDown()
        }
        Robolectric.buildService(NetworkSyncService::class.java, NetworkSyncService.createSyncIntent(TestApp.app, true, receiver))
            .create().startCommand(0, 1)
        // await returns false after 20 seconds without an answer, which fails the test instead of
        // hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS))
    }

    /**
     * associateBy maps each bookmarkId to its row, so tests can compare id sets and look rows up
     * directly.
     */
    private fun local() = TestApp.inBackground { TestApp.dao().getBookmarks() }.associateBy { it.bookmarkId }

    @Test
    fun instapaperSyncPushesSavedUrlsAndChangesThenStoresFoldersBookmarksTextAndHighlights() {
        TestApp.signIn()
        val work = server.addFolder("Work")
        val alpha = server.addBookmark("https://a.example/alpha", "Alpha")
        val beta = server.addBookmark("https://a.example/beta", "Beta", work.id.toString())
        val gamma = server.addBookmark("https://a.example/gamma", "Gamma").apply { starred = true }
        server.addHighlight(alpha.id, "a line")
        // The saved URL below is a tweet link. The server resolves tweet 123 to an article, and
        // the sync is expected to add that article as a bookmark and then empty the saved URL
        // queue.
        server.tweets["123"] = "https://article.example/story"
        TestApp.inBackground { TestApp.dao().insertSavedUrl(SavedUrl(url = "https://twitter.com/someone/status/123")) }

        sync()

        val added = server.bookmarks.values.single { it.url == "https://article.example/story" }
        var bookmarks = local()
        assertEquals(setOf(alpha.id, beta.id, gamma.id, added.id), bookmarks.keys)
        assertEquals(work.id.toString(), bookmarks.getValue(beta.id).folderId)
        assertTrue(bookmarks.getValue(gamma.id).liked)
        assertEquals(listOf("Work"), TestApp.inBackground { TestApp.dao().getFolders() }.map { it.title })
        // Alpha's text is written through FileBookmarkStore under the app's files directory, and
        // its row is marked downloaded.
        assertEquals("<p>Alpha</p>", FileBookmarkStore(TestApp.app.filesDir).readContent(alpha.id))
        assertEquals(Bookmark.STATE_DOWNLOADED, bookmarks.getValue(alpha.id).state)
        assertTrue(TestApp.inBackground { TestApp.dao().getSavedUrls() }.isEmpty())
        // A nonzero last_sync_time shows the sync recorded when it ran.
        assertTrue(TestApp.settings.getLong("last_sync_time", 0) > 0)

        // Local changes are pushed on the next sync; the highlight is not stored twice.
        TestApp.inBackground {
            // The pending flags mark these edits as local. The second sync must apply both on the
            // server and clear every pending flag.
            TestApp.dao().insertBookmarks(bookmarks.getValue(alpha.id).copy(folderId = "archive", pendingMove = true),
                bookmarks.getValue(beta.id).copy(liked = true, pendingLike = true))
        }
        sync()

        bookmarks = local()
        assertEquals("archive", server.bookmarks.getValue(alpha.id).folderId)
        assertTrue(server.bookmarks.getValue(beta.id).starred)
        assertTrue(bookmarks.values.none { it.pendingMove || it.pendingLike })
        assertEquals(listOf("a line"), TestApp.inBackground { TestApp.dao().getHighlightsForBookmark(alpha.id) }.map { it.text })
    }

    @Test
    fun listingSendsWhatIsHeldDropsDeletedIdsAndKeepsTheServersLikedOrder() {
        TestApp.signIn()
        val alpha = server.addBookmark("https://a.example/alpha", "Alpha")
        val beta = server.addBookmark("https://a.example/beta", "Beta")
        val gamma = server.addBookmark("https://a.example/gamma", "Gamma").apply { starred = true }
        val delta = server.addBookmark("https://a.example/delta", "Delta").apply { starred = true }
        sync()
        // The two liked rows are expected in positionInLiked order as delta then gamma, which is
        // the order the server lists them in, not the order they were added.
        assertEquals(listOf(delta.id, gamma.id), local().values.filter { it.liked }.sortedBy { it.positionInLiked }.map { it.bookmarkId })

        server.bookmarks.remove(beta.id)
        // Cleared so the body search below looks only at the second sync's requests.
        server.requests.clear()
        sync()

        assertEquals(setOf(alpha.id, gamma.id, delta.id), local().keys)
        // The body is recorded as a buffer, and clone() reads a copy so the recorded request is
        // left intact. The unread listing is form-encoded, with each held bookmark sent as its id,
        // an encoded colon and its hash. Beta is still sent because its local row exists when the
        // listing goes out; the server's answer then drops it.
        val unread = server.requests.map { it.body.clone().readUtf8() }.first { it.startsWith("folder_id=unread") }
        assertTrue(unread, unread.contains("${beta.id}%3A") && unread.contains("${alpha.id}%3A${alpha.hash}"))
    }

    @Test
    fun instapaperSyncDropsWhatTheServerRefusesAndKeepsWhatItCouldNotSend() {
        TestApp.signIn()
        // Id 999 does not exist on the server, so the pending move gets an error back for it.
        val gone = Bookmark(999, "https://a.example/gone", "Gone", folderId = "archive", pendingMove = true)
        TestApp.inBackground {
            TestApp.dao().insertBookmarks(gone)
            TestApp.dao().insertSavedUrl(SavedUrl(url = "not a link"))
        }
        sync()
        // 1241 (no such bookmark) drops the bookmark; 1240 (bad URL) drops the saved URL.
        assertTrue(local().isEmpty())
        assertTrue(TestApp.inBackground { TestApp.dao().getSavedUrls() }.isEmpty())

        TestApp.inBackground {
            TestApp.dao().insertBookmarks(gone.copy(pendingMove = false, liked = true, pendingLike = true))
            TestApp.dao().insertSavedUrl(SavedUrl(url = "https://b.example"))
        }
        // With the server down nothing can be sent. The pending like and the saved URL must both
        // survive for a later sync.
        server.shutdown()
        sync()
        assertTrue(local().getValue(999).pendingLike)
        assertEquals(1, TestApp.inBackground { TestApp.dao().getSavedUrls() }.size)
    }

    @Test
    fun pocketSyncStoresTheList() {
        TestApp.pocketBuild()
        // pocketAccount registers the reader on the server and returns a token, which is stored as
        // if login had happened.
        TestApp.settings.putString("access_token", server.pocketAccount("reader"))
        val item = server.addBookmark("https://p.example/one", "One").apply { starred = true }

        sync()

        val stored = local().getValue(item.id)
        // The stored excerpt is expected to equal the title, because the server item carries no
        // separate excerpt.
        assertEquals(listOf("https://p.example/one", "One", "One"), listOf(stored.url, stored.title, stored.excerpt))
        assertTrue(stored.liked)

        // What is gone from the list is gone here too, with its content.
        val gone = server.addBookmark("https://p.example/two", "Two")
        sync()
        // Content is saved after the item has been synced in, so the next sync, which no longer
        // finds the item, must delete both the row and its file.
        FileBookmarkStore(TestApp.app.filesDir).saveContent(gone.id, "<p>Two</p>")
        server.bookmarks.remove(gone.id)
        sync()
        assertEquals(setOf(item.id), local().keys)
        assertNull(FileBookmarkStore(TestApp.app.filesDir).readContent(gone.id))
    }
}
