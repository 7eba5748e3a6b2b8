/*
 * Stores a signed-in account, opens the list, picks Settings from its menu and chooses the dark
 * theme there. The settings screen must store "dark" and return RESULT_OK with THEME_UPDATED set.
 * Feeding that result back to the list must recreate it in a theme whose colorAccent is the
 * expected value.
 */
package com.jalnevex.leaninstapaper

import android.app.Activity
import android.os.Looper
import android.widget.RadioButton
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity
import com.jalnevex.leaninstapaper.ui.utils.ThemeResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun settingsMenuStoresDarkThemeAndTheListRecreatesInIt() {
        val settings = MyApplication.getAppComponent().settings
        // These three keys give a user who counts as logged in, so the list does not hand over to
        // the login screen.
        mapOf("username" to "u", "access_token" to "t", "token_secret" to "s").forEach(settings::putString)
        // Rebuilt so the activity component sees the account that was just stored.
        MyApplication.createActivityComponent()
        val controller = Robolectric.buildActivity(BookmarksListActivity::class.java).setup()
        val list = controller.get()
        shadowOf(list).clickMenuItem(R.id.action_settings)
        val request = shadowOf(list).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, request.intent.component!!.className)

        val screen = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup().get()
        screen.findViewById<RadioButton>(R.id.theme_dark)!!.performClick()
        assertEquals(ThemeResolver.THEME_DARK, settings.getStringOrNull(ThemeResolver.THEME_SETTING))
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(result.resultIntent.getBooleanExtra("THEME_UPDATED", false))

        shadowOf(list).receiveResult(request.intent, result.resultCode, result.resultIntent)
        // Recreation is posted to the main looper, and idling runs it so that the controller holds
        // the new instance.
        shadowOf(Looper.getMainLooper()).idle()
        val recreated = controller.get()
        assertNotSame(list, recreated)
        // Reads colorAccent from the recreated activity's theme to show the dark style is the one
        // applied.
        assertEquals(0xFFFFB300.toInt(), ThemeResolver.resolveColor(recreated, R.attr.colorAccent))
    }
}
