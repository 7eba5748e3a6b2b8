/*
 * Shows the current theme as a checked radio button and stores a new choice the moment it is made.
 */
package com.jalnevex.leaninstapaper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity
import com.jalnevex.leaninstapaper.ui.utils.ThemeResolver

/**
 * The theme choice. A change is stored at once, and the result tells the list to recreate itself.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeId = ThemeResolver.resolveTheme(application)
        // The theme is set before setContentView so that the inflated views use it.
        setTheme(themeId)
        setContentView(R.layout.activity_settings)
        val settings = MyApplication.getAppComponent().settings
        val themeGroup = findViewById<RadioGroup>(R.id.theme_group)
        // Any theme other than the dark one shows as light. The check happens before the listener
        // is set, so showing the current value writes nothing.
        themeGroup.check(if (themeId == R.style.AppTheme_Dark) R.id.theme_dark else R.id.theme_light)
        themeGroup.setOnCheckedChangeListener { _, checkedId ->
            val theme = if (checkedId == R.id.theme_dark) ThemeResolver.THEME_DARK else ThemeResolver.THEME_LIGHT
            settings.putString(ThemeResolver.THEME_SETTING, theme)
            // The result goes to the list, which started this screen with
            // REQUEST_CODE_THEME_UPDATED.
            setResult(Activity.RESULT_OK, Intent().putExtra("THEME_UPDATED", true))
        }
    }

    companion object {
        @JvmStatic
        fun startSettings(activity: Activity) {
            activity.startActivityForResult(Intent(activity, SettingsActivity::class.java),
                BookmarksListActivity.REQUEST_CODE_THEME_UPDATED)
        }
    }
}
