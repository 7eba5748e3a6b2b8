/*
 * Drives BookmarksListActivity under Robolectric with the StandIn rule's default signed-in setup.
 * It checks the rows, the tabs and the rate card, swipe-to-archive with undo, the save-URL dialog,
 * folder creation, the menu links, and remote-config forced update and banner. Helpers store rows
 * through the DAO off the main thread and build the rate card state from two settings counters.
 * They answer the newest AlertDialog by filling its only EditText and pressing OK. Analytics
 * events are cleared before each test and remote config defaults are reset after each one, so
 * TestApp.events() and the config seen by a test belong to that test alone.
 */
package com.jalnevex.leaninstapaper.ui.bookmarkslist

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.descendants
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.bookmarks.BookmarkAdapter
import app.bookmarks.SwipeToArchiveCallback
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalnevex.leaninstapaper.ForcedUpdateActivity
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.TestApp
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder
import com.jalnevex.leaninstapaper.service.NetworkSyncService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookmarksListActivityTest {
    @get:Rule
    val standIn = TestApp.StandIn()
    private val server get() = standIn.server

    /**
     * Cleared before each test, so TestApp.events() lists only the analytics events raised by the
     * current test.
     */
    @Before
    fun clearEvents() = FirebaseAnalytics.instance.events.clear()

    @After
    fun resetRemoteConfig() {
        // Put back to values that trigger neither a forced update nor a banner, so a test that
        // raised them does not affect the next test.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("minimumVersion" to 0L, "forcedUpdateMessage" to "", "bannerShow" to false, "bannerMessage" to ""))
    }

    private val settings get() = TestApp.settings

    private fun launch() = Robolectric.buildActivity(BookmarksListActivity::class.java).setup().get()

    private fun BookmarksListActivity.list() = findViewById<RecyclerView>(R.id.bookmarks_recycler_view)!!

    /**
     * Runs the insert through TestApp.inBackground, keeping database work off the main thread.
     */
    private fun store(vararg bookmarks: Bookmark) = TestApp.inBackground { TestApp.dao().insertBookmarks(*bookmarks) }

    /**
     * single() fails the test if the id is missing or appears twice.
     */
    private fun stored(id: Long) = TestApp.inBackground { TestApp.dao().getBookmarks().single { it.bookmarkId == id } }

    /**
     * timeUpdated falls as id rises: id 1 gets 9, id 2 gets 8 and id 3 gets 7. With newest rows
     * first, as the first test shows, rows therefore appear in id order.
     */
    private fun unread(id: Long) = Bookmark(id, "https://a.example/$id", "Row $id", folderId = "unread", timeUpdated = 10 - id)

    /** Three unread rows and the rate card, which is due. */
    private fun launchWithRateCard(): RecyclerView {
        store(unread(1), unread(2), unread(3))
        // sessions_counter 4 and viewed_bookmarks 10 are the settings under which the card is
        // expected, making four adapter items for three rows.
        settings.putInt("sessions_counter", 4)
        settings.putInt("viewed_bookmarks", 10)
        // childCount of at least 3 waits until the rows have been laid out, so tests can read
        // child views at positions 0 to 2.
        return launch().list().also { list -> TestApp.waitFor { list.adapter!!.itemCount == 4 && list.childCount >= 3 } }
    }

    private fun answerDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.window!!.decorView as ViewGroup).descendants.filterIsInstance<EditText>().single().setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting for the dialog to close makes sure the positive button's handler has run before
        // the caller checks toasts or data.
        TestApp.waitFor { !dialog.isShowing }
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun remoteConfig(vararg values: Pair<String, Any>) {
        // A package named com.google.android.gms is installed into the shadow package manager
        // before the defaults are set, and the activity then reads these values when it launches.
        shadowOf(TestApp.app.packageManager).installPackage(
            PackageInfo().apply { packageName = "com.google.android.gms"; @Suppress("DEPRECATION") versionCode = 9800000 })
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*values))
    }

    @Test
    fun listShowsUnreadRowsTabsAndTheRateCard() {
        TestApp.inBackground {
            TestApp.dao().insertBookmarks(
                Bookmark(1, "https://a.example/1", "First", "A Site", "Ann", "One excerpt", folderId = "unread", timeUpdated = 3),
                Bookmark(2, "https://a.example/2", "Second", folderId = "unread", timeUpdated = 2),
                Bookmark(3, "https://a.example/3", "Third", folderId = "unread", timeUpdated = 1),
                Bookmark(4, "https://a.example/4", "Old", folderId = "archive"))
            TestApp.dao().insertFolders(Folder(0, "77", "Work"))
        }
        TestApp.settings.putInt("sessions_counter", 4)
        TestApp.settings.putInt("viewed_bookmarks", 10)

        val activity = Robolectric.buildActivity(BookmarksListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.bookmarks_recycler_view)!!
        TestApp.waitFor { list.adapter!!.itemCount == 4 && list.childCount >= 3 }

        val first = list.getChildAt(0)
        assertEquals("First", first.findViewById<TextView>(R.id.title)!!.text.toString())
        // The subtitle joins site and author as "site · by author"; rows without them, such as
        // Second, are not checked here.
        assertEquals("A Site · by Ann", first.findViewById<TextView>(R.id.subtitle)!!.text.toString())
        assertEquals("One excerpt", first.findViewById<TextView>(R.id.excerpt)!!.text.toString())
        // The card takes the third row, after the first two bookmarks.
        assertNotNull("the rate card is the third row", list.getChildAt(2).findViewById<View>(R.id.rate))

        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        // The tab order is the three fixed tabs followed by the stored folders by title; the
        // archive-only bookmark adds no tab.
        assertEquals(listOf("Unread", "Liked", "Archive", "Work"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun fabSavesAValidUrlAndQueuesASyncAndRefusesABadOne() {
        val activity = launch()
        val fab = (activity.window.decorView as ViewGroup).descendants.filterIsInstance<ExtendedFloatingActionButton>().single()
        // Clears any service started during launch, so the wait below sees only the sync queued by
        // the save.
        shadowOf(TestApp.app).clearStartedServices()

        fab.performClick()
        // An invalid entry gets the not_a_valid_url toast; the saved URL check below shows it was
        // not stored.
        answerDialog("not a url")
        assertEquals(activity.getString(R.string.not_a_valid_url), toast())

        fab.performClick()
        answerDialog("https://a.example/new")
        assertEquals(activity.getString(R.string.saved), toast())
        TestApp.waitFor { shadowOf(TestApp.app).peekNextStartedService() != null }
        assertEquals(NetworkSyncService::class.java.name, shadowOf(TestApp.app).nextStartedService.component!!.className)
        assertEquals(listOf("https://a.example/new"), TestApp.inBackground { TestApp.dao().getSavedUrls() }.map { it.url })
        // Only the valid save raises an analytics event, tagged with the FAB as its source.
        assertEquals(listOf("save source=FabButton"), TestApp.events())

        // Calling the presenter directly skips the dialog. Polling off the main thread shows the
        // URL is stored before the sync start, which is posted to the main thread, has run.
        activity.presenter.onUrlEntered("https://a.example/next")
        TestApp.waitOffMain { TestApp.inBackground { TestApp.dao().getSavedUrls() }.size == 2 }
        assertNull("the sync is asked for from the main thread", shadowOf(TestApp.app).peekNextStartedService())
    }

    @Test
    fun swipeArchivesARowAndUndoPutsItBack() {
        val row = unread(1)
        store(row)
        val activity = launch()
        val list = activity.list()
        TestApp.waitFor { list.childCount == 1 }

        // onSwiped is called directly on a new callback with END, standing in for the user's swipe
        // gesture on the first row.
        SwipeToArchiveCallback(list.adapter as BookmarkAdapter, activity)
            .onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.END)
        // Archiving sets folderId to archive with pendingMove, and removes the row from the unread
        // list.
        TestApp.waitFor { stored(1) == row.copy(folderId = "archive", pendingMove = true) && list.childCount == 0 }

        TestApp.waitFor { activity.findViewById<View>(R.id.snackbar_action) != null }
        activity.findViewById<View>(R.id.snackbar_action)!!.performClick()
        // Undo must bring back the row exactly as first stored, pendingMove false included, and
        // show it again.
        TestApp.waitFor { stored(1) == row && list.childCount == 1 }
        assertEquals(listOf("archive source=SwipeFromBookmarksList", "undo_archive"), TestApp.events())
    }

    @Test
    fun rateCardAndTheLikedAndArchiveTabsRefuseTheSwipe() {
        // One row in starred and one in archive give the Liked and Archive tabs one row each.
        store(unread(4).copy(folderId = "starred"), unread(5).copy(folderId = "archive"))
        val list = launchWithRateCard()
        val swipe = SwipeToArchiveCallback(list.adapter as BookmarkAdapter, list.context)
        fun flags(position: Int) = swipe.getMovementFlags(list, list.findViewHolderForAdapterPosition(position)!!)
        assertNotEquals(0, flags(0))
        // Zero movement flags mean the rate card at position 2 cannot be swiped, while an ordinary
        // row at position 0 can.
        assertEquals("the rate card", 0, flags(2))

        val tabs = (list.context as BookmarksListActivity).findViewById<TabLayout>(R.id.tab_layout)!!
        // Tabs 1 and 2 are Liked and Archive, whose rows must also refuse the swipe.
        for (tab in listOf(1, 2)) {
            tabs.getTabAt(tab)!!.select()
            TestApp.waitFor { list.adapter!!.itemCount == 1 && list.childCount == 1 }
            assertEquals(tabs.getTabAt(tab)!!.text.toString(), 0, flags(0))
        }
    }

    @Test
    fun createFolderStoresItOnTheServiceAndAddsItsTab() {
        val activity = launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        shadowOf(activity).clickMenuItem(R.id.action_create_folder)
        answerDialog("Reading")
        // Four tabs means the new folder was added after the three fixed tabs.
        TestApp.waitFor { toast() == activity.getString(R.string.folder_created) && tabs.tabCount == 4 }
        assertEquals("Reading", tabs.getTabAt(3)!!.text)
        assertEquals(listOf("Reading"), server.folders.map { it.title })
    }

    @Test
    fun createFolderErrorsGetTheirToasts() {
        server.addFolder("Work")
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_create_folder)
        answerDialog("Work")
        // A title that already exists on the server gets its own toast.
        TestApp.waitFor { toast() == activity.getString(R.string.folder_already_exists) }

        // With the server down, creation fails with the general error toast.
        server.shutdown()
        shadowOf(activity).clickMenuItem(R.id.action_create_folder)
        answerDialog("Other")
        TestApp.waitFor { toast() == activity.getString(R.string.folder_creation_error) }
    }

    @Test
    fun aboutAndFollowOnTwitterOpenTheirPages() {
        val activity = launch()
        // Each menu item must start a VIEW intent; the URLs are collected in click order.
        val opened = listOf(R.id.action_about, R.id.follow_twitter).map { item ->
            shadowOf(activity).clickMenuItem(item)
            shadowOf(activity).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString
        }
        assertEquals(listOf("https://author.example/?src=reader-app", "https://twitter.com/ExampleReaderApp"), opened)
        assertEquals(listOf("visit view=About", "visit view=FollowOnTwitter"), TestApp.events())
    }

    @Test
    fun minimumVersionAboveThisBuildOpensForcedUpdateWithTheRemoteMessage() {
        // The minimumVersion value is one the activity is expected to treat as newer than this
        // build, so the list must finish and open ForcedUpdateActivity.
        remoteConfig("minimumVersion" to 2010000001L, "forcedUpdateMessage" to "Please <a href=\"https://store.example/app\">update</a>")
        val list = launch()
        TestApp.waitFor { list.isFinishing }
        val next = shadowOf(list).nextStartedActivity
        assertEquals(ForcedUpdateActivity::class.java.name, next.component!!.className)

        val message = Robolectric.buildActivity(ForcedUpdateActivity::class.java, next).setup().get()
            .findViewById<TextView>(R.id.message)!!
        // The message arrives as HTML. The text view shows it without tags, keeps the link as a
        // URLSpan, and uses LinkMovementMethod so the link can be tapped.
        TestApp.waitFor { message.text.toString() == "Please update" }
        val links = (message.text as Spanned).getSpans(0, message.length(), URLSpan::class.java)
        assertEquals(listOf("https://store.example/app"), links.map { it.url })
        assertTrue(message.movementMethod is LinkMovementMethod)
    }

    @Test
    fun bannerShowsTheRemoteAnnouncementButNotAnEmptyOne() {
        remoteConfig("bannerShow" to true, "bannerMessage" to "")
        val empty = launch()
        // Idling the main looper lets pending work run. The banner must stay hidden when the
        // message is empty, even with bannerShow true.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, empty.findViewById<View>(R.id.announcement_container)!!.visibility)

        remoteConfig("bannerShow" to true, "bannerMessage" to "<b>New</b> version")
        val activity = launch()
        // A message with markup shows the banner, with its text rendered and the tags removed.
        TestApp.waitFor { activity.findViewById<View>(R.id.announcement_container)!!.visibility == View.VISIBLE }
        assertEquals("New version", activity.findViewById<TextView>(R.id.announcement_text)!!.text.toString())
    }

    @Test
    fun rateRecordsItAndOpensTheStorePage() {
        val list = launchWithRateCard()
        list.getChildAt(2).findViewById<View>(R.id.rate)!!.performClick()
        val store = shadowOf(TestApp.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString, store.dataString!!.startsWith("market://details?id="))
        assertTrue(settings.getBooleanOrFalse("rating_done"))
        TestApp.waitFor { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("rating_nag rated=Rate store=GooglePlay"), TestApp.events())
    }

    @Test
    fun notNowOnceResetsTheCountersAndTwiceDeclinesForGood() {
        val first = launchWithRateCard()
        first.getChildAt(2).findViewById<View>(R.id.not_now)!!.performClick()
        // The first "not now" zeroes both counters without declining for good, and the card leaves
        // the list.
        assertEquals(listOf(0, 0), listOf(settings.getInt("sessions_counter"), settings.getInt("viewed_bookmarks")))
        assertFalse(settings.getBooleanOrFalse("rating_declined"))
        TestApp.waitFor { first.adapter!!.itemCount == 3 }

        // The card is due again because launchWithRateCard sets the counters back. A second "not
        // now" sets rating_declined.
        launchWithRateCard().getChildAt(2).findViewById<View>(R.id.not_now)!!.performClick()
        assertTrue(settings.getBooleanOrFalse("rating_declined"))
        val after = launch().list()
        TestApp.waitFor { after.adapter!!.itemCount > 0 }
        // Even with the counters stored again by the earlier calls, a declined rating keeps the
        // card out, so only the three rows remain.
        assertEquals("no card once declined", 3, after.adapter!!.itemCount)
        assertEquals(listOf("rating_nag rated=NotNow1st", "rating_nag rated=NotNow2nd"), TestApp.events())
    }
}
