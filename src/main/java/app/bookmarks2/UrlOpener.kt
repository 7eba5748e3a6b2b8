package app.bookmarks2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import timber.log.Timber

/** Opens a web page in the app that handles it. */
object UrlOpener {
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        // When no app handles the link, the failure is logged and not thrown, so the caller goes
        // on.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }
    }
}
