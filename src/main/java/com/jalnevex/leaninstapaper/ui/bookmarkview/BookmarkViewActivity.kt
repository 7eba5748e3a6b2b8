/*
 * Shows one bookmark in a web view and acts as the view side of a presenter pair. Menu taps and
 * lifecycle events go to the injected BookmarkPresenter, and the presenter calls back through the
 * BookmarkView methods to fill content, toggle menu items and show messages. onCreate must inject
 * first, then check login, read the bookmark from the intent and restore saved scroll progress
 * before attaching to the presenter. The options menu is kept in a field so later callbacks can
 * change its items. Every way of leaving the screen goes through onBookmarkChanged, which sets an
 * OK result and finishes.
 */
package com.jalnevex.leaninstapaper.ui.bookmarkview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.auth.LoginLauncher
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.LoggedInUser
import com.jalnevex.leaninstapaper.service.NetworkSyncService
import com.jalnevex.leaninstapaper.ui.views.BookmarkWebView
import javax.inject.Inject
import logging.Logger
import app.options.BookmarkPresenter
import app.options.BookmarkView
import app.options.FontOptionsDialog
import app.options.SelectableFolder
import com.jalnevex.leaninstapaper.ui.utils.getColorAttr
import com.jalnevex.leaninstapaper.ui.utils.getThemeId

class BookmarkViewActivity : AppCompatActivity(), BookmarkView {

    /**
     * Null until onCreateOptionsMenu runs; the menu-toggling callbacks use safe calls, so they do
     * nothing before then.
     */
    private var menu: Menu? = null

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar
    @BindView(R.id.web_view)
    lateinit var webView: BookmarkWebView
    @BindView(R.id.invalid_bookmark_container)
    lateinit var invalidBookmarkContainer: View
    @BindView(R.id.view_in_browser_button)
    lateinit var viewInBrowserButton: View

    @Inject
    lateinit var presenter: BookmarkPresenter
    @Inject
    lateinit var user: LoggedInUser
    @Inject
    lateinit var authenticationRouter: LoginLauncher

    /**
     * Taken from the web view's read progress; onSaveInstanceState stores this value so it
     * survives recreation.
     */
    override val scrollPosition: Float
        get() = webView.readProgress

    /**
     * setTheme must come before setContentView so the inflated layout uses the theme, and
     * ButterKnife.bind must follow setContentView so the bound view fields can be found.
     */
    private fun setupView() {
        setTheme(application.getThemeId())
        setContentView(R.layout.activity_view_bookmark)
        ButterKnife.bind(this)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun showFontOptions() {
        FontOptionsDialog().show(supportFragmentManager, "font_options_fragment")
    }

    /**
     * mutate gives this icon its own drawable state, so the color filter does not change other
     * users of the same drawable. The result of findItem is not null-checked, so each id passed
     * must exist in the inflated menu.
     */
    private fun tintMenuIcon(menu: Menu, itemId: Int) {
        menu.findItem(itemId).icon?.mutate()?.setColorFilter(
                this@BookmarkViewActivity.getColorAttr(R.attr.colorControlNormal),
                PorterDuff.Mode.SRC_IN)
    }

    override fun setFontSize(textSize: Float) {
        webView.setFontSize(textSize)
    }

    override fun setTitle(title: String?) {
        // Null and empty titles both clear the action bar title.
        if (title.isNullOrEmpty()) {
            supportActionBar?.setTitle(null)
        } else {
            supportActionBar?.setTitle(title)
        }
    }

    /**
     * Hides the in-page browser button and the two menu items that need a usable URL.
     */
    override fun showInvalidUrl() {
        viewInBrowserButton.visibility = View.GONE
        menu?.findItem(R.id.open_in_browser)?.isVisible = false
        menu?.findItem(R.id.share)?.isVisible = false
    }

    override fun setLiked(liked: Boolean) {
        // Exactly one of the two items is visible, so the menu offers the action that flips the
        // current state.
        menu?.findItem(R.id.liked)?.isVisible = liked
        menu?.findItem(R.id.not_liked)?.isVisible = !liked
    }

    /**
     * Starts activity to share an Instapaper link.
     *
     * @param url Bookmark url
     * @param title Bookmark title
     */
    override fun shareLink(url: String, title: String) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.setType("text/plain")
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        // For title "Notes" and url "u" the text is "Notes u"; with an empty title, trim drops the
        // leading space and leaves "u".
        val shareBody = title + " " + url
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody.trim())
        startActivity(sendIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before presenter, user or authenticationRouter
        // are read.
        MyApplication.userComponent().inject(this)
        super.onCreate(savedInstanceState)

        // When logged out, the login screen is launched and this activity finishes at once with no
        // undo bookmark; setupView is skipped, so the bound views stay uninitialized on this path.
        if (!user.isLoggedIn) {
            Logger.d("Cannot open bookmark without being logged in")
            authenticationRouter.launchLogin(this@BookmarkViewActivity)
            onBookmarkChanged(null)
            return
        }

        setupView()

        // Declared var because it may be replaced by a copy with restored progress.
        var bookmark: Bookmark? = intent.getParcelableExtra(BOOKMARK_EXTRA)

        if (bookmark == null) {
            Logger.d("BOOKMARK_EXTRA == null")
            onBookmarkChanged(null)
            return
        }

        // On recreation, the progress saved in onSaveInstanceState replaces the one carried in the
        // intent, so reading resumes where the user left off.
        if (savedInstanceState != null) {
            bookmark = bookmark.copy( progress = savedInstanceState.getFloat(BOOKMARK_PROGRESS_STATE) )
        }

        presenter.attachView(this, bookmark)
    }

    /**
     * Stores the menu for later callbacks, tints the four action icons, then has the presenter
     * apply the current bookmark state to the freshly inflated items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.view_bookmark, menu)

        tintMenuIcon(menu, R.id.archive)
        tintMenuIcon(menu, R.id.share)
        tintMenuIcon(menu, R.id.liked)
        tintMenuIcon(menu, R.id.not_liked)

        presenter.updateMenu()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches this view from the presenter and clears the user component held by
        // MyApplication after the framework teardown.
        presenter.detachView(this)
        MyApplication.clearUserComponent()
    }

    override fun showArchived() {
        menu?.findItem(R.id.archive)?.isVisible = false
    }

    /**
     * The font size is applied before loading so the page renders at that size, and the bookmark's
     * stored progress is passed so the web view can open at that position.
     */
    override fun showContent(html: String, bookmark: Bookmark, fontSize: Float, fontFamily: String) {
        Logger.log(html)
        setFontSize(fontSize)

        // A tapped link opens a dialog to save or open it
        webView.loadBookmark(bookmark, html, { uri ->
                val url = uri.toString()

                val builder = AlertDialog.Builder(this@BookmarkViewActivity)
                builder.setMessage(url)
                builder.setPositiveButton(R.string.save) { _, _ -> presenter.saveLink(url) }
                builder.setNeutralButton(R.string.open) { _, _ -> openUrl(url) }
                builder.setNegativeButton(R.string.cancel) { _, _ -> }
                // Skips showing the dialog when the activity is already finishing.
                if (!isFinishing)
                    builder.show()
                true }, bookmark.progress, fontFamily)
    }

    override fun showFolders(folders: List<SelectableFolder>) {
        // The tapped index i maps straight back into folders, since map keeps the list order. Each
        // folder needs a title or a non-null titleId; title wins when both are set.
        val folderSelectedListener = { _: DialogInterface, i: Int -> presenter.moveToFolder(folders[i].folderId) }
        val builder = AlertDialog.Builder(this)
        builder.setNeutralButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builder.setItems( folders.map { it.title ?: getString(it.titleId!!)}.toTypedArray(), folderSelectedListener)
        builder.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation finishes through onBookmarkChanged with no undo bookmark.
            android.R.id.home -> {
                onBookmarkChanged(null)
                return true
            }
            R.id.liked -> {
                presenter.unlike()
                return true
            }
            R.id.not_liked -> {
                presenter.like()
                return true
            }
            R.id.archive -> {
                presenter.archive()
                return true
            }
            R.id.share -> {
                presenter.share()
                return true
            }
            R.id.open_in_browser -> {
                presenter.openInBrowser()
                return true
            }
            R.id.delete -> {
                // Delete asks for confirmation first; only the positive button calls
                // presenter.delete.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getText(R.string.delete_this_bookmark))
                builder.setPositiveButton(R.string.delete) { _, _ -> presenter.delete() }
                builder.setNegativeButton(R.string.cancel) { _, _ -> }
                builder.show()
                return true
            }
            R.id.move_to_folder -> {
                presenter.loadFolders()
                return true
            }
            R.id.font_options -> {
                showFontOptions()
                return true
            }
        }
        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Each pause first lets the presenter react, then starts a network sync through
        // NetworkSyncService.
        presenter.onPause()

        val syncIntent = NetworkSyncService.createSyncIntent(this, true, null)
        NetworkSyncService.startSync(this, syncIntent)
    }

    override fun onResume() {
        super.onResume()
        presenter.onStart()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stored under the key that onCreate reads back into the bookmark's progress.
        savedInstanceState.putFloat(BOOKMARK_PROGRESS_STATE, scrollPosition)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun openUrl(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // If no app can handle the URI, the exception is logged and a generic error toast is shown
        // instead of crashing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.e(e)
            showMessage(R.string.unexpected_error)
        }

    }

    override fun showMessage(resourceId: Int) {
        Toast.makeText(this@BookmarkViewActivity, resourceId, Toast.LENGTH_SHORT).show()
    }

    override fun setFontFamily(fontName: String) {
        webView.setFont(fontName)
    }

    override fun showError() {
        showMessage(R.string.unexpected_error)
    }

    override fun onBookmarkChanged(bookmarkToUndo: Bookmark?) {
        val intent = Intent()
        // The result is RESULT_OK either way; the caller tells the cases apart by whether the
        // "bookmarkToUndoExtra" extra is present.
        if (bookmarkToUndo != null) {
            intent.putExtra("bookmarkToUndoExtra", bookmarkToUndo)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showInvalidBookmark() {
        // Swaps the web view for the invalid-bookmark container.
        invalidBookmarkContainer.visibility = View.VISIBLE
        webView.visibility = View.GONE
    }

    /**
     * The View parameter is unused; this calls the same presenter action as the open_in_browser
     * menu item.
     */
    fun viewInBrowser(view: View) {
        presenter.openInBrowser()
    }

    companion object {

        /**
         * The progress key is used only for saved instance state; BOOKMARK_EXTRA is public so
         * callers can put the bookmark into the launching intent.
         */
        private const val BOOKMARK_PROGRESS_STATE = "bookmarkProgressState"
        const val BOOKMARK_EXTRA = "bookmarkExtra"
    }
}
