/*
 * Builds an Intent that opens BookmarkViewActivity with the given bookmark attached under the
 * "bookmarkExtra" key.
 */
package app.options

import android.content.Context
import android.content.Intent
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.ui.bookmarkview.BookmarkViewActivity

fun Context.createIntent(bookmark: Bookmark): Intent {
    val i = Intent(this, BookmarkViewActivity::class.java)
    i.putExtra("bookmarkExtra", bookmark)
    return i
}
