package com.jalnevex.leaninstapaper.ui.bookmarkslist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.TestApp
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class BookmarksListActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = TestApp.startServer()
        TestApp.signIn()
    }

    @After
    fun stop() = server.shutdown()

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
        assertEquals("A Site · by Ann", first.findViewById<TextView>(R.id.subtitle)!!.text.toString())
        assertEquals("One excerpt", first.findViewById<TextView>(R.id.excerpt)!!.text.toString())
        assertNotNull("the rate card is the third row", list.getChildAt(2).findViewById<View>(R.id.rate))

        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals(listOf("Unread", "Liked", "Archive", "Work"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
