package com.jalnevex.leaninstapaper.ui.utils

import android.content.res.Resources
import android.text.Html
import android.text.Spanned

object UiUtils {
    /** Renders a remote message written in HTML, links included. */
    fun formatHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    /**
     * Truncates: 3 dp at density 2.625 is 7.875, giving 7 px.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
