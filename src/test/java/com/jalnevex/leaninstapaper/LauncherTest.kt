/*
 * With no account stored, starts the launcher list screen and checks that it starts the Instapaper
 * login screen and finishes itself. It first checks that the application is MyApplication, so the
 * app's own setup has run.
 */
package com.jalnevex.leaninstapaper

import androidx.test.core.app.ApplicationProvider
import com.jalnevex.leaninstapaper.auth.InstapaperLoginActivity
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherStartsAndHandsALoggedOutUserToTheLogin() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is MyApplication)
        val activity = Robolectric.buildActivity(BookmarksListActivity::class.java).setup().get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(InstapaperLoginActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
