/*
 * Shows a blocking update screen whose message is replaced by a remotely configured string, shown
 * as HTML with tappable links, once that string arrives and is non-empty.
 */
package com.jalnevex.leaninstapaper

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalnevex.leaninstapaper.ui.utils.ThemeResolver
import com.jalnevex.leaninstapaper.ui.utils.UiUtils

class ForcedUpdateActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Applied before setContentView so the inflated layout uses the resolved theme.
    setTheme(ThemeResolver.resolveTheme(application))
    setContentView(R.layout.activity_forced_update)
    MyApplication.getAppComponent()
        .deviceInfo
        .getRemoteString("forcedUpdateMessage") { message ->
          if (message.isNotEmpty()) {
            findViewById<TextView>(R.id.message).apply {
              text = UiUtils.formatHtml(message)
              // Without this movement method the HTML links would show but not respond to taps.
              movementMethod = LinkMovementMethod.getInstance()
            }
          }
        }
  }
}
