/*
 * Opens the reader for a bookmark whose content is in the file store, with "Monospace" stored as
 * the font. It then drives the font options bottom sheet. The size buttons must change both the
 * WebView's textZoom and the stored font_size. The picker must list the font_list array and start
 * on the stored font. A new choice must be saved, and the page reloaded with the new font-family
 * rule.
 */
package app.options

import android.view.View
import android.widget.Spinner
import app.bookmarks2.FileBookmarkStore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.TestApp
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.ui.bookmarkview.BookmarkViewActivity
import com.jalnevex.leaninstapaper.ui.views.BookmarkWebView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FontOptionsDialogTest {
    @get:Rule
    val standIn = TestApp.StandIn()

    @Test
    fun fontOptionsScaleTheTextAndSetTheFamily() {
        val app = TestApp.app
        TestApp.settings.putString("font", "Monospace")
        FileBookmarkStore(app.filesDir).saveContent(7, "<p>Hi</p>")
        val reader = Robolectric.buildActivity(BookmarkViewActivity::class.java,
            app.createIntent(Bookmark(7, "https://a.example/7"))).setup().get()
        val web = reader.findViewById<BookmarkWebView>(R.id.web_view)!!
        // Waits for the reader to load its page, so the font options act on a loaded view.
        TestApp.waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        shadowOf(reader).clickMenuItem(R.id.font_options)
        TestApp.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.state)

        val size = { TestApp.settings.getFloat("font_size", 0f) }
        sheet.findViewById<View>(R.id.increase_font)!!.performClick()
        // From size 1, one increase gives 1.2, which is textZoom 120.
        assertEquals(120, web.settings.textZoom)
        assertEquals(1.2f, size(), 1e-4f)
        repeat(2) { sheet.findViewById<View>(R.id.decrease_font)!!.performClick() }
        // Two decreases take 1.2 to 0.96 and then to 0.768, a factor of 0.8 each, and textZoom
        // truncates 76.8 to 76.
        assertEquals(76, web.settings.textZoom)
        assertEquals(0.768f, size(), 1e-4f)

        val picker = sheet.findViewById<Spinner>(R.id.font_picker)!!
        val fonts = app.resources.getStringArray(R.array.font_list).toList()
        assertEquals(fonts, (0 until picker.count).map { picker.getItemAtPosition(it) })
        assertEquals("Monospace", picker.selectedItem)
        picker.setSelection(fonts.indexOf("Serif"))
        // Waits for the new font to be stored, then checks that the reloaded page carries its
        // rule.
        TestApp.waitFor { TestApp.settings.getStringOrNull("font") == "Serif" }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("font-family: 'Serif'"))
    }
}
