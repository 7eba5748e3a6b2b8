/*
 * Drives BookmarkViewActivity under Robolectric, starting from one unread bookmark that is stored
 * before every test. The open helper saves the bookmark's HTML through FileBookmarkStore, builds
 * the reader and waits until the web view has loaded data or is hidden because there is no
 * content. fromList reaches the reader the way the list does, and returns both the list and the
 * intent it started for a result. Menu clicks are checked through their effects: the intents
 * started, the activity's result and finishing, and the stored row, which stored polls until it
 * matches.
 */
package com.jalnevex.leaninstapaper.ui.bookmarkview

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.bookmarks2.FileBookmarkStore
import app.di.UserModule
import app.options.createIntent
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.TestApp
import com.jalnevex.leaninstapaper.auth.InstapaperLoginActivity
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder
import com.jalnevex.leaninstapaper.service.NetworkSyncService
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity
import com.jalnevex.leaninstapaper.ui.views.BookmarkWebView
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookmarkViewActivityTest {
    @get:Rule
    val standIn = TestApp.StandIn()
    private val server get() = standIn.server
    /**
     * progress 0.4 lets the pause test check that a stored reading position is kept.
     */
    private val bookmark = Bookmark(7, "https://a.example/7", "Seven", folderId = "unread", progress = 0.4f)
    private val url = Uri.parse(bookmark.url)
    private val dao by lazy { TestApp.dao() }
    private val app get() = TestApp.app

    @Before
    fun store() {
        TestApp.inBackground { dao.insertBookmarks(bookmark) }
        // Clearing leaves only activities started by the test itself for started() to pop.
        shadowOf(app).clearNextStartedActivities()
    }

    private fun open(b: Bookmark = bookmark, html: String? = "<p>Hi</p>", intent: Intent = app.createIntent(b)) =
        buildActivity(BookmarkViewActivity::class.java, intent).also {
            // The content is written before setup so the reader finds it on creation; html = null
            // tests the case with no stored content.
            html?.let { FileBookmarkStore(app.filesDir).saveContent(b.bookmarkId, it) }
            it.setup()
            // The wait ends on either outcome, because with no content the web view is hidden and
            // nothing is loaded.
            TestApp.waitFor { shadowOf(web(it.get())).lastLoadDataWithBaseURL != null || web(it.get()).visibility == View.GONE }
        }

    private fun fromList(): Pair<BookmarksListActivity, Intent> {
        val list = buildActivity(BookmarksListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.bookmarks_recycler_view)!!
        TestApp.waitFor { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        // The row opens the reader for a result, so the intent is read from the started-for-result
        // record.
        return list to shadowOf(list).nextStartedActivityForResult.intent
    }

    private fun web(a: Activity) = a.findViewById<BookmarkWebView>(R.id.web_view)!!
    private fun menu(a: Activity) = a.findViewById<Toolbar>(R.id.toolbar)!!.menu
    private fun stored(cond: (Bookmark) -> Boolean) = TestApp.waitFor { cond(TestApp.inBackground { dao.getBookmarks() }.single()) }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Idling the main looper runs work the button handler posted, so callers can check its effects
     * at once.
     */
    private fun press(button: Int) = dialog().getButton(button).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Pairs the action with the data URI, or with the component class name when the intent has no
     * data.
     */
    private fun started() = shadowOf(app).nextStartedActivity.let { it.action to (it.data ?: it.component?.className) }

    @Test
    fun rowClickOpensStoredContentInTheSavedFont() {
        TestApp.settings.putString("font", "Serif")
        TestApp.settings.putFloat("font_size", 1.5f)
        // Android hands the bookmark over in a parcel
        val parcel = Parcel.obtain().apply { fromList().second.writeToParcel(this, 0); setDataPosition(0) }
        val reader = open(intent = Intent.CREATOR.createFromParcel(parcel)).get()

        val load = shadowOf(web(reader)).lastLoadDataWithBaseURL
        assertEquals(bookmark.url, load.baseUrl)
        assertTrue(load.data, load.data.contains("<p>Hi</p>") && load.data.contains("font-family: 'Serif'"))
        // A font_size of 1.5 becomes a textZoom of 150, and the HTML carries the saved font
        // family.
        assertEquals(150, web(reader).settings.textZoom)
    }

    @Test
    fun withoutContentTheBrowserIsOfferedUnlessTheUrlIsInvalid() {
        val reader = open(html = null).get()
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.invalid_bookmark_container)!!.visibility)
        reader.findViewById<View>(R.id.view_in_browser_button)!!.performClick()
        assertEquals(Intent.ACTION_VIEW to url, started())

        // An unparseable URL hides the browser button and both the open_in_browser and share menu
        // items.
        val bad = open(bookmark.copy(bookmarkId = 8, url = "not a url"), null).get()
        assertEquals(View.GONE, bad.findViewById<View>(R.id.view_in_browser_button)!!.visibility)
        assertFalse(menu(bad).findItem(R.id.open_in_browser).isVisible || menu(bad).findItem(R.id.share).isVisible)
    }

    @Test
    fun aTappedLinkCanBeSavedOrOpened() {
        val web = web(open().get())
        val link = "https://b.example/link"
        // the only call the reader makes on a request is getUrl
        val tap = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(link) }
        // A true return means the reader handles the tap itself, offering a dialog instead of
        // navigating.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, tap as WebResourceRequest))
        // The positive button stores the link as a saved URL, and the neutral button opens it in
        // the browser.
        press(BUTTON_POSITIVE)
        TestApp.waitFor { TestApp.inBackground { dao.getSavedUrls() }.map { it.url } == listOf(link) }

        web.webViewClient.shouldOverrideUrlLoading(web, tap)
        press(BUTTON_NEUTRAL)
        assertEquals(Intent.ACTION_VIEW to Uri.parse(link), started())
    }

    @Test
    fun loggedOutHandsOverToLogin() {
        // With no access token the reader starts the login activity and finishes.
        TestApp.settings.putString(UserModule.KEY_ACCESS_TOKEN, null)
        val reader = buildActivity(BookmarkViewActivity::class.java, app.createIntent(bookmark)).setup().get()
        assertEquals(null to InstapaperLoginActivity::class.java.name, started())
        assertTrue(reader.isFinishing)
    }

    @Test
    fun likeAndUnlikeToggleAndPersist() {
        val reader = open().get()
        val menu = menu(reader)
        // The not_liked item is the one shown while unliked, and clicking it swaps in liked.
        shadowOf(reader).clickMenuItem(R.id.not_liked)
        assertTrue(menu.findItem(R.id.liked).isVisible && !menu.findItem(R.id.not_liked).isVisible)
        stored { it.liked && it.pendingLike }
        shadowOf(reader).clickMenuItem(R.id.liked)
        assertTrue(menu.findItem(R.id.not_liked).isVisible)
        // pendingLike stays true after unliking, since that change still has to be sent.
        stored { !it.liked && it.pendingLike }
    }

    @Test
    fun archiveReturnsTheBookmarkAndTheListOffersUndo() {
        val (list, request) = fromList()
        val reader = open(html = null, intent = request)
        shadowOf(reader.get()).clickMenuItem(R.id.archive)
        val result = shadowOf(reader.get()).resultIntent
        assertTrue(reader.get().isFinishing && shadowOf(reader.get()).resultCode == Activity.RESULT_OK)
        // The result carries the bookmark as it was before archiving, which lets the list undo the
        // move.
        assertEquals(bookmark, result.getParcelableExtra<Bookmark>("bookmarkToUndoExtra"))
        stored { it.folderId == "archive" && it.pendingMove }

        // The reader's result is handed to the list, which should then offer undo in a snackbar.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, result)
        TestApp.waitFor { list.findViewById<TextView>(R.id.snackbar_action) != null }
        list.findViewById<TextView>(R.id.snackbar_action)!!.performClick()
        stored { it.folderId == "unread" }
    }

    @Test
    fun deleteAsksFirst() {
        val reader = open().get()
        shadowOf(reader).clickMenuItem(R.id.delete)
        assertFalse(reader.isFinishing)
        press(BUTTON_POSITIVE)
        assertTrue(reader.isFinishing)
        // Only after confirming does the reader finish, with the row moved to the delete folder
        // and marked pendingMove.
        stored { it.folderId == "---delete---" && it.pendingMove }
    }

    @Test
    fun moveOffersTheOtherFolders() {
        TestApp.inBackground { dao.insertFolders(Folder(0, "77", "Work"), Folder(0, "88", "Play")) }
        val reader = open(bookmark.copy(folderId = "77")).get()
        shadowOf(reader).clickMenuItem(R.id.move_to_folder)
        TestApp.waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val items = dialog().listView
        // The list offers Unread, Archive and every folder except the bookmark's current one;
        // Liked is not listed. Index 2 is Play, so the row moves to folder 88.
        assertEquals(listOf("Unread", "Archive", "Play"), (0 until items.count).map { items.adapter.getItem(it).toString() })
        items.performItemClick(null, 2, 2)
        assertTrue(reader.isFinishing)
        stored { it.folderId == "88" && it.pendingMove }
    }

    @Test
    fun shareAndOpenInBrowser() {
        val reader = open().get()
        shadowOf(reader).clickMenuItem(R.id.share)
        val share = shadowOf(app).nextStartedActivity
        // The share text is the title followed by the URL, and the subject is the title.
        assertEquals(listOf(Intent.ACTION_SEND, "Seven", "Seven https://a.example/7"),
            listOf(share.action, share.getStringExtra(Intent.EXTRA_SUBJECT), share.getStringExtra(Intent.EXTRA_TEXT)))
        shadowOf(reader).clickMenuItem(R.id.open_in_browser)
        assertEquals(Intent.ACTION_VIEW to url, started())
    }

    @Test
    fun leavingSavesProgressAndForcesSync() {
        val reader = open()
        shadowOf(app).clearStartedServices()
        reader.pause()
        // Pausing stores a progress timestamp, keeps the progress at 0.4, and starts a sync with
        // force set to true.
        stored { it.progressTimestamp > 0 && it.progress == 0.4f }
        val sync = shadowOf(app).nextStartedService
        assertEquals(NetworkSyncService::class.java.name, sync.component!!.className)
        assertTrue(sync.getBooleanExtra("force", false))
    }
}
