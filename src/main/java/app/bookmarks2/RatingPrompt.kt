/*
 * Decides when to ask the user to rate the app and records the answer, keeping every counter and
 * flag in Settings. recordBookmarkView counts views and sessions, and shouldShowPrompt checks them
 * against thresholds. The answers update the same keys: the first "not now" resets both counters
 * so the thresholds must be reached again, and the second marks the prompt declined for good.
 * Rating marks it done and opens the store listing.
 */
package app.bookmarks2

import analytics.EventLogger
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import data.Settings
import java.util.concurrent.TimeUnit

class RatingPrompt(private val context: Context,
                   private val settings: Settings,
                   private val deviceHelper: DeviceInfo,
                   private val analytics: EventLogger) {

    private fun openStorePage(context: Context, marketPrefix: String, amazonPrefix: String) {
        /**
         * Open the page in a store app, fall back to the web page if no app can handle it.
         */
        try {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(marketPrefix + "com.example.leaninstapaper"))
            // This flag is needed to start an activity from a Context that may not be an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (activityNotFound: ActivityNotFoundException) {
            val intentNoAmazonApp = Intent(Intent.ACTION_VIEW,
                    Uri.parse(amazonPrefix + "com.example.leaninstapaper"))
            intentNoAmazonApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intentNoAmazonApp)
        }
    }

    fun onNotNow() {
        // Nothing in this class clears not_now, so a second decline sets rating_declined, which
        // shouldShowPrompt treats as final.
        if (settings.getBooleanOrFalse("not_now")) {
            settings.putBoolean("rating_declined", true)
            analytics.logEventWithParams("rating_nag", mapOf(Pair("rated", "NotNow2nd")))
        } else {
            settings.putBoolean("not_now", true)
            settings.putInt("sessions_counter", 0)
            settings.putInt("viewed_bookmarks", 0)
            analytics.logEventWithParams("rating_nag", mapOf(Pair("rated", "NotNow1st")))
        }
    }

    fun recordBookmarkView() {
        settings.incrementInt("viewed_bookmarks")
        val currentTime = System.currentTimeMillis()
        // No increment of counter for the first time.
        val diffMillis = currentTime - settings.getLong("last_view_bookmark_timestamp", currentTime)
        // toHours truncates, so a previous view 8h30m ago counts a new session and one 7h59m ago
        // does not; the timestamp moves on every view, so the gap is measured between consecutive
        // views.
        if (TimeUnit.MILLISECONDS.toHours(diffMillis) >= 8) {
            settings.incrementInt("sessions_counter")
        }
        settings.putLong("last_view_bookmark_timestamp", currentTime)
    }

    fun  onRateClicked() {
        settings.putBoolean("rating_done", true)
        val isAmazon = deviceHelper.isAmazonDevice()
        val storeName = if (isAmazon) "Amazon" else "GooglePlay"
        analytics.logEventWithParams("rating_nag", mapOf(Pair("rated", "Rate"), Pair("store", storeName)))
        // Amazon devices get the Amazon app-store URI and Amazon web fallback, and other devices
        // get the Play Store ones.
        openStorePage(context,
                if (isAmazon) "amzn://apps/android?p=" else "market://details?id=",
                if (isAmazon) "http://www.amazon.com/gp/mas/dl/android?p=" else "http://play.google.com/store/apps/details?id=")
    }

    /**
     * Example: 4 sessions and 10 views, with a network and no done or declined flag, show the
     * prompt; 3 sessions or 9 views do not.
     */
    fun shouldShowPrompt(): Boolean = (deviceHelper.isNetworkConnected()
            && !settings.getBooleanOrFalse("rating_done")
            && !settings.getBooleanOrFalse("rating_declined")
            && settings.getInt("sessions_counter") >= 4
            && settings.getInt("viewed_bookmarks") >= 10)

}
