/*
 * Maps the stored theme setting to a style resource and reads colour attributes from a context's
 * current theme; the Context extensions only forward to these two functions.
 */
package com.jalnevex.leaninstapaper.ui.utils

import android.content.Context
import android.util.TypedValue
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.R

/**
 * The theme the user chose in the settings, and the colours it gives.
 */
object ThemeResolver {
    const val THEME_SETTING = "theme"
    const val THEME_LIGHT = "light"
    const val THEME_DARK = "dark"

    /**
     * Only "dark" gives the dark style. A missing setting defaults to "light", and any other value
     * also falls back to the light style.
     */
    fun resolveTheme(context: Context): Int =
        when (MyApplication.getAppComponent().settings.getStringOrDefault(THEME_SETTING, THEME_LIGHT)) {
            THEME_DARK -> R.style.AppTheme_Dark
            else -> R.style.AppTheme_Light
        }

    fun resolveColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        // Passing true resolves references, so data holds the final value rather than a reference
        // to it.
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }
}

fun Context.getThemeId(): Int = ThemeResolver.resolveTheme(this)

fun Context.getColorAttr(attr: Int): Int = ThemeResolver.resolveColor(this, attr)
