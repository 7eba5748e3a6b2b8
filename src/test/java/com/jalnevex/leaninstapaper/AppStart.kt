package com.jalnevex.leaninstapaper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnevex.leaninstapaper.service.NetworkSyncService
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (scripts/start), not a test: starts the stand-in, then the app from
 * its launcher activity, prints the texts the screen shows and writes a screenshot. With
 * -Dapp.account=true a signed-in account with bookmarks on the stand-in is used and the list is
 * shown after its sync.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = TestApp.startServer()
        // Without this property nothing is seeded and the app starts logged out.
        if (System.getProperty("app.account") == "true") {
            server.addFolder("Work")
            server.addBookmark("https://example.org/slow-reading", "The case for slow reading").text =
                "<h1>The case for slow reading</h1><p>Read less, remember more.</p>"
            server.addBookmark("https://example.org/notes", "Notes on note taking")
            server.addBookmark("https://example.org/liked", "A liked article").starred = true
            TestApp.signIn()
        }
        val app = TestApp.app
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher activity is taken from the manifest rather than named here.
        var activity: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // Syncs asked for during setup have run before the screen is read.
        runStartedServices()
        // A logged-out launcher hands over to the login screen.
        if (activity.isFinishing) {
            val next = shadowOf(activity).nextStartedActivity
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        // Idles the main looper once so posted work lands before the screen is read.
        TestApp.waitFor { true }

        println("== ${activity.javaClass.simpleName}")
        visibleTexts(activity.window.decorView).forEach { println(it) }
        val root = activity.window.decorView
        // Needs the laid-out size; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The app.screenshot property picks the file; a relative path resolves against the working
        // directory.
        val file = File(System.getProperty("app.screenshot", "target/screenshot.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $file")
        server.shutdown()
    }

    /** The host starts no services by itself: run each sync the app asked for, then show its result. */
    private fun runStartedServices() {
        while (true) {
            // Each started service is taken once, so the loop also runs syncs that a sync started
            // and ends when none is left.
            val intent = shadowOf(TestApp.app).nextStartedService ?: break
            val service = Robolectric.buildService(NetworkSyncService::class.java, intent).create().get()
            // create() runs only onCreate, so the command is delivered by hand.
            service.onStartCommand(intent, 0, 1)
            // stopSelf runs in the sync's finally, so this waits for the sync to end, failed or
            // not.
            TestApp.waitFor { shadowOf(service).isStoppedBySelf }
        }
        // Lets what the syncs posted to the main thread run before the screen is read.
        TestApp.waitFor { true }
    }

    private fun visibleTexts(view: View): List<String> = when {
        // A hidden view hides all its children too.
        !view.isShown -> emptyList()
        // Blank text falls back to the hint; a TextView with neither prints nothing.
        view is TextView -> listOfNotNull((view.text?.takeIf { it.isNotBlank() } ?: view.hint)?.let { "[${view.javaClass.simpleName}] $it" })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
