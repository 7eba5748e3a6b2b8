/*
 * Exercises the Instapaper and Pocket login screens and logout under Robolectric. Each test runs
 * against the server held by the StandIn rule, with the app started signed out. Each test builds
 * an activity, then acts on its views, menu or intent. It then polls with TestApp.waitFor, because
 * login and network work finish asynchronously. The results are read back from TestApp.settings,
 * the shadow's queue of started activities, and the requests the server recorded.
 * TestApp.waitOffMain is used where a test must observe state that background work has written
 * before the main looper runs the step that finishes the activity.
 */
package com.jalnevex.leaninstapaper.auth

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.TestApp
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.SavedUrl
import com.jalnevex.leaninstapaper.service.NetworkSyncService
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Built with signedIn = false, so no access token is stored when a test starts and the login
     * screens have real work to do.
     */
    @get:Rule
    val standIn = TestApp.StandIn(signedIn = false)
    /**
     * A getter rather than a stored value, because a test can assign a new server to
     * standIn.server and later reads must reach that one.
     */
    private val server get() = standIn.server

    @Test
    fun instapaperLoginStoresTheTokenOpensTheListAndSignsLaterRequests() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the fields are filled in.
        val login = Robolectric.buildActivity(InstapaperLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.username)!!.setText("reader")
        login.findViewById<EditText>(R.id.password)!!.setText("secret")
        login.findViewById<Button>(R.id.login)!!.performClick()
        // A successful login finishes the activity, so isFinishing signals that the token exchange
        // and its storage are complete.
        TestApp.waitFor { login.isFinishing }

        // The !! fails the test at once if no token was stored; the token is kept so the sync
        // request below can be checked for it.
        val token = TestApp.settings.getStringOrNull("access_token")!!
        assertTrue(TestApp.settings.getStringOrNull("token_secret")!!.isNotEmpty())
        assertEquals(BookmarksListActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // The next request, a sync, goes out signed with the new token.
        val sync = Robolectric.buildService(NetworkSyncService::class.java, NetworkSyncService.createSyncIntent(TestApp.app, true, null))
        // After create(), startCommand with no flags and start id 1 runs the service's command
        // handling once, as the system would.
        sync.create().startCommand(0, 1)
        TestApp.waitFor { server.requests.any { it.path == "/api/1/folders/list" } }
        // last picks the newest folders/list request. Its Authorization header must quote the
        // token stored by login as the oauth_token parameter.
        assertTrue(server.requests.last { it.path == "/api/1/folders/list" }.getHeader("Authorization")!!.contains("oauth_token=\"$token\""))
    }

    @Test
    fun refusedInstapaperLoginShowsTheErrorAndStays() {
        val login = Robolectric.buildActivity(InstapaperLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.username)!!.setText("reader")
        // The password is left empty, and the login is expected to be refused. The test waits for
        // the toast, because a refusal does not finish the activity.
        login.findViewById<Button>(R.id.login)!!.performClick()
        TestApp.waitFor { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // A refused login must leave no access token behind.
        assertNull(TestApp.settings.getStringOrNull("access_token"))
    }

    @Test
    fun pocketLoginGoesThroughTheAuthorizePageAndBack() {
        // Called before any activity is built. With no token stored, opening the list is expected
        // to hand off to PocketLoginActivity.
        TestApp.pocketBuild()
        val list = Robolectric.buildActivity(BookmarksListActivity::class.java).setup().get()
        val loginIntent = shadowOf(list).nextStartedActivity
        assertEquals(PocketLoginActivity::class.java.name, loginIntent.component!!.className)

        val first = Robolectric.buildActivity(PocketLoginActivity::class.java, loginIntent).setup().get()
        // peekNextStartedActivity only looks at the queue, so the browser intent stays there for
        // the nextStartedActivity call on the next line.
        TestApp.waitFor { shadowOf(first).peekNextStartedActivity() != null }
        val authorize = shadowOf(first).nextStartedActivity.data!!
        assertEquals("/auth/authorize", authorize.path)

        // The user allows the app on the authorize page, which sends the browser back to the app.
        val page = server.url() + "auth/authorize?" + authorize.encodedQuery
        // Requesting the authorize page with redirects turned off plays the user's approval on the
        // server without following the redirect. The response is closed so its connection is
        // released.
        OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(page).build()).execute().close()
        // The redirect_uri taken from the authorize URL comes back as a VIEW intent, as a browser
        // would send it. Only create() is run on this second activity.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getQueryParameter("redirect_uri")))
        val second = Robolectric.buildActivity(PocketLoginActivity::class.java, back).create().get()
        // Polling without running the main looper lets the username be stored in the background
        // while the finish stays queued. This is what lets the next assertion see the activity
        // still open.
        TestApp.waitOffMain { TestApp.settings.getStringOrNull("username") != null }
        assertFalse("the list is opened from the main thread", second.isFinishing)
        TestApp.waitFor { second.isFinishing }

        assertEquals("reader", TestApp.settings.getStringOrNull("username"))
        assertTrue(TestApp.settings.getStringOrNull("access_token")!!.isNotEmpty())
        assertEquals(BookmarksListActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun pocketLoginWithARefusedRequestTokenAsksForANewOne() {
        TestApp.pocketBuild()
        // A request token that the server will not accept is stored beforehand. The activity must
        // fetch a fresh one, put it in the authorize URL and overwrite the stored value.
        TestApp.settings.putString("request_token", "denied")
        val login = Robolectric.buildActivity(PocketLoginActivity::class.java).setup().get()
        TestApp.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val token = shadowOf(login).nextStartedActivity.data!!.getQueryParameter("request_token")
        assertNotEquals("denied", token)
        assertEquals(token, TestApp.settings.getStringOrNull("request_token"))
    }

    @Test
    fun pocketLoginShowsTheErrorWhenTheServiceCantBeReachedOrRefuses() {
        TestApp.pocketBuild()
        // With the server shut down, the request-token call cannot connect, and the error toast is
        // expected.
        server.shutdown()
        val offline = Robolectric.buildActivity(PocketLoginActivity::class.java).setup().get()
        TestApp.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(offline.getString(R.string.login_error), ShadowToast.getTextOfLatestToast())

        // Reset so the wait below sees only the toast from the second activity.
        ShadowToast.reset()
        standIn.server = TestApp.startServer()
        // The base URL now points at a path the restarted server does not serve, so the call is
        // answered with a refusal rather than a connection failure. Either way no request token
        // may be kept.
        TestApp.settings.putString("pocket_base_url", server.url() + "nothing/")
        val refused = Robolectric.buildActivity(PocketLoginActivity::class.java).setup().get()
        TestApp.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(refused.getString(R.string.login_error), ShadowToast.getTextOfLatestToast())
        assertNull(TestApp.settings.getStringOrNull("request_token"))
    }

    @Test
    fun logoutClearsSettingsAndBookmarksAndOpensTheLogin() {
        TestApp.signIn()
        TestApp.inBackground {
            // A bookmark and a saved URL are stored, so the test can check that logout wipes both
            // tables.
            TestApp.dao().insertBookmarks(Bookmark(1, "https://a.example/1", "First", folderId = "unread"))
            TestApp.dao().insertSavedUrl(SavedUrl(url = "https://b.example"))
        }
        val list = Robolectric.buildActivity(BookmarksListActivity::class.java).setup().get()
        shadowOf(list).clickMenuItem(R.id.action_logout)
        // Waits, with the main looper not running, until the saved URLs are gone. The activity
        // must still be open at that point, because leaving the list is posted to the main thread.
        TestApp.waitOffMain { TestApp.inBackground { TestApp.dao().getSavedUrls().isEmpty() } }
        assertFalse("the list is left from the main thread", list.isFinishing)
        TestApp.waitFor { list.isFinishing }

        assertNull(TestApp.settings.getStringOrNull("access_token"))
        assertTrue(TestApp.inBackground { TestApp.dao().getBookmarks().isEmpty() && TestApp.dao().getSavedUrls().isEmpty() })
        val next = shadowOf(list).nextStartedActivity
        assertEquals(InstapaperLoginActivity::class.java.name, next.component!!.className)
    }
}
