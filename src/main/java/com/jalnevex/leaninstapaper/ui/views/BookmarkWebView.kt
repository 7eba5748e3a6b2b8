/*
 * Wraps the bookmark's HTML in a page with an optional font-family rule and loads it with the
 * bookmark's URL as its base. Read progress is kept as a fraction of the scrollable range. It is
 * stored on load, applied again when the page finishes, and read back from the scroll position
 * before a font change reloads the page. Link taps go to the callback passed to loadBookmark, and
 * its return value decides whether the WebView loads the link itself.
 */
package com.jalnevex.leaninstapaper.ui.views

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalnevex.leaninstapaper.model.Bookmark

/**
 * The reader: shows a bookmark's stored HTML in the chosen font, at its read progress, and hands
 * tapped links to the screen.
 */
class BookmarkWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private var bookmark: Bookmark? = null
    private var html: String? = null
    private var fontFamily: String = DEFAULT_FONT
    private var progress = 0f
    /**
     * Until loadBookmark sets a callback, taps return false and the WebView follows the link.
     */
    private var onLinkClicked: (Uri) -> Boolean = { false }

    init {
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                onLinkClicked(request.url)

            override fun onPageFinished(view: WebView, url: String?) {
                // Restores the saved position once the content height is known: progress 0.5 with
                // a range of 2000 px scrolls to y=1000.
                scrollTo(0, (progress * scrollRange()).toInt())
            }
        }
    }

    /** Read progress from 0 (top) to 1 (end). */
    val readProgress: Float
        get() = if (scrollRange() > 0) (scrollY.toFloat() / scrollRange()).coerceIn(0f, 1f) else progress

    fun loadBookmark(bookmark: Bookmark, html: String, onLinkClicked: (Uri) -> Boolean, progress: Float, fontFamily: String) {
        this.bookmark = bookmark
        this.html = html
        this.onLinkClicked = onLinkClicked
        this.progress = progress
        this.fontFamily = fontFamily
        load()
    }

    /** 1 is the normal size. */
    fun setFontSize(fontSize: Float) {
        // A size of 1.2 gives textZoom 120; any fraction of a percent is truncated.
        settings.textZoom = (fontSize * 100).toInt()
    }

    fun setFont(fontFamily: String) {
        // Read before the reload resets the scroll; onPageFinished then scrolls back to this
        // fraction.
        progress = readProgress
        this.fontFamily = fontFamily
        load()
    }

    private fun load() {
        // Before loadBookmark there is nothing to show, so a font change only stores the family.
        val content = html ?: return
        // The family is HTML-escaped before it goes into the style rule; the default font adds no
        // rule at all.
        val font = if (fontFamily == DEFAULT_FONT) "" else "body { font-family: '${TextUtils.htmlEncode(fontFamily)}'; }"
        loadDataWithBaseURL(bookmark?.url, "<html><head><style>$font</style></head><body>$content</body></html>",
            "text/html", "utf-8", null)
    }

    /**
     * contentHeight is scaled by density, then the view's height is subtracted. A result of zero
     * or less means the page fits, and readProgress then returns the stored value.
     */
    private fun scrollRange() = (contentHeight * resources.displayMetrics.density).toInt() - height

    companion object {
        const val DEFAULT_FONT = "Default"
    }
}
