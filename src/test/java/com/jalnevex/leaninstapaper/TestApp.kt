package com.jalnevex.leaninstapaper

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.di.AppModule2
import app.di.DaoFactory
import app.di.UserModule
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalnevex.leaninstapaper.auth.InstapaperLoginActivity
import data.BookmarksDao
import data.Settings
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * What the tests share: the app's settings, the stand-in server the app is pointed at, a
 * signed-in Instapaper account, and waiting for the app's background work.
 */
object TestApp {
    val app: MyApplication get() = ApplicationProvider.getApplicationContext()

    val settings: Settings get() = MyApplication.getAppComponent().settings

    /**
     * Keyed by app instance: each test gets a new MyApplication, so a DAO from an earlier test is
     * never reused.
     */
    private var opened: Pair<MyApplication, BookmarksDao>? = null

    /** The app's database, opened again as AppModule2 opens it, once for each test's app. */
    fun dao(): BookmarksDao = opened?.takeIf { it.first === app }?.second
        ?: DaoFactory.provideDao(AppModule2(app)).also { opened = app to it }

    fun startServer(): StandInServer = StandInServer().start().also { server ->
        listOf(UserModule.INSTAPAPER_URL_SETTING, UserModule.POCKET_URL_SETTING, UserModule.TWITTER_URL_SETTING)
            .forEach { settings.putString(it, server.url()) }
    }

    /** The stand-in server for each test, the app pointed at it; signed in unless told not to be. */
    class StandIn(private val signedIn: Boolean = true) : ExternalResource() {
        lateinit var server: StandInServer

        override fun before() {
            server = startServer()
            if (signedIn) signIn()
        }

        /**
         * Runs even when the test fails, so the server never outlives its test.
         */
        override fun after() = server.shutdown()
    }

    /** Signs in through the Instapaper login screen against the stand-in (startServer first). */
    fun signIn() {
        val login = Robolectric.buildActivity(InstapaperLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.username)!!.setText("reader")
        login.findViewById<EditText>(R.id.password)!!.setText("secret")
        login.findViewById<Button>(R.id.login)!!.performClick()
        waitFor { login.isFinishing }
    }

    /** Switches this run to the Pocket build: the manifest's is_instapaper meta-data set to false. */
    fun pocketBuild() {
        // Changes the installed package info in place; only meta-data reads after this call see
        // false.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putBoolean("is_instapaper", false)
    }

    /** Runs the main looper (unless [runMain] is false) until [done] holds; background threads go on meanwhile. */
    fun waitFor(runMain: Boolean = true, done: () -> Boolean) {
        // Ten seconds at most, checked every 10 ms; a timeout fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling first lets main-thread callbacks run before done is checked.
            if (runMain) shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /**
     * Waits for [done] without running the main looper, then a little longer: what background work
     * does next has happened by then, and what it posts to the main thread is still queued.
     */
    fun waitOffMain(done: () -> Boolean) {
        waitFor(runMain = false, done)
        // 200 ms is a grace period, not a guarantee.
        Thread.sleep(200)
    }

    /** Room refuses the main thread: database work in a test runs here. */
    fun <T> inBackground(block: () -> T): T {
        var result: Result<T>? = null
        // An exception is caught on the worker and rethrown here, so it fails the test rather than
        // only ending the thread.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** The analytics events logged so far, each as "name key=value ..." with its keys sorted. */
    fun events(): List<String> = FirebaseAnalytics.instance.events.map { (name, params) ->
        (listOf(name) + params.keySet().sorted().map { "$it=${params.getString(it)}" }).joinToString(" ")
    }
}
