/*
 * Shows the user's bookmarks as a scrolling, swipeable list with one tab per folder, acting as the
 * view side of a presenter pair: the injected presenter decides what to show and calls back
 * through the view methods here, while tab, menu, button, swipe-to-refresh and dialog actions are
 * forwarded to it. onCreate injects dependencies, attaches the view and builds the UI in that
 * order, and onDestroy undoes those steps. Scroll position and selected tab survive recreation
 * through the saved-state bundle: onRestoreInstanceState stores them, and showBookmarks and the
 * folder-tab methods apply them once data arrives. Sync runs as queued background work whose
 * result callback stops the refresh spinner.
 */
package com.jalnevex.leaninstapaper.ui.bookmarkslist

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.ResultReceiver
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.jalnevex.leaninstapaper.ForcedUpdateActivity
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.SettingsActivity
import com.jalnevex.leaninstapaper.auth.LoginLauncher
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder
import com.jalnevex.leaninstapaper.service.NetworkSyncService

import app.bookmarks.BookmarkAdapter
import app.bookmarks.BookmarkListPresenter
import app.bookmarks.BookmarkListView
import app.bookmarks.SwipeToArchiveCallback
import app.bookmarks2.UrlOpener
import app.options.createIntent
import com.jalnevex.leaninstapaper.ui.utils.ThemeResolver
import com.jalnevex.leaninstapaper.ui.utils.UiUtils
import logging.Logger

import javax.inject.Inject

class BookmarksListActivity : AppCompatActivity(), BookmarkListView, TabLayout.OnTabSelectedListener {

    @BindView(R.id.announcement_container)
    lateinit var announcementContainer: View

    @BindView(R.id.announcement_text)
    lateinit var announcementText: TextView

    @BindView(R.id.bookmarks_recycler_view)
    lateinit var bookmarksRecyclerView: RecyclerView

    @BindView(R.id.progress_indicator)
    lateinit var progressIndicator: ProgressBar

    @BindView(R.id.swipe_refresh_layout)
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.tab_layout)
    lateinit var tabLayout: TabLayout

    @Inject
    lateinit var presenter: BookmarkListPresenter

    @Inject
    lateinit var authenticationRouter: LoginLauncher

    private lateinit var adapter: BookmarkAdapter
    /**
     * Tag of the last selected tab as a string; it is saved across recreation and compared against
     * folder ids to re-select the matching tab when folder tabs are rebuilt.
     */
    private var selectedTabId: String? = null

    /**
     * Same instance the recycler view uses, so its saved state is the list's scroll position that
     * onSaveInstanceState stores.
     */
    private val layoutManager = LinearLayoutManager(this)
    /**
     * Scroll state from a restored bundle, held until the next showBookmarks call applies it and
     * then cleared, so later list updates do not jump back to the old position.
     */
    private var layoutManagerState: Parcelable? = null

    /**
     * Keeps new items visible: when rows are inserted at position 0 while the list sits at the
     * very top, it scrolls to position 0 so they are not pushed above the viewport. For example, 3
     * rows inserted at 0 with scroll offset 0 scrolls to the top, while the same insert with
     * offset 250 leaves the user's position alone.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val scrollOffset = bookmarksRecyclerView.computeVerticalScrollOffset()
            Logger.log("onItemRangeInserted positionStart: $positionStart, itemCount: $itemCount, scrollOffset: $scrollOffset")
            if (positionStart == 0 && scrollOffset == 0) {
                scrollToTop()
            }
        }
    }

    override fun openAbout() {
        UrlOpener.openUrl(this, "https://author.example/?src=reader-app")
    }

    override fun openForcedUpdate() {
        startActivity(Intent(this@BookmarksListActivity, ForcedUpdateActivity::class.java))
        finish()
    }

    override fun showUnexpectedError() {
        Toast.makeText(this, R.string.unexpected_error, Toast.LENGTH_SHORT).show()
    }

    override fun showAnnouncement(message: String) {
        announcementContainer.visibility = View.VISIBLE
        announcementText.text = UiUtils.formatHtml(message)
        announcementText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun showFollowOnTwitter() {
        UrlOpener.openUrl(this, "https://twitter.com/ExampleReaderApp")
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        presenter.onTabSelected(tab?.tag)
        selectedTabId =  tab?.tag.toString()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Tapping the already selected tab scrolls its list back to the first item.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        scrollToTop()
    }

    override fun showFolders(folders : List<Folder>) {
        // The listener is detached while tabs are added because TabLayout selects the first added
        // tab by itself and addFolderTab may select a restored one; neither should reach the
        // presenter as a user tab change.
        tabLayout.removeOnTabSelectedListener(this)
        for (folder in folders) {
            addFolderTab(folder.title.orEmpty(), folder.folderId)
        }
        tabLayout.addOnTabSelectedListener(this)
    }

    private fun addFolderTab(title: String, folderId: Any) {
        val tab = createFolderTab(title, folderId)
        // Re-select the tab that was selected before the folders were reloaded
        if (selectedTabId != null && selectedTabId!!.isNotEmpty() && selectedTabId == folderId) {
            tab.select()
        }
    }

    override fun showToast(messageId: Int) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
    }

    override fun openSettings() {
        SettingsActivity.startSettings(this)
    }

    override fun openLogin() {
        authenticationRouter.launchLogin(this)
        finish()
    }

    override fun startSync(force: Boolean) {
        // A main-looper handler makes the ResultReceiver callback run on the UI thread, where
        // changing the refresh layout is allowed; any result code stops the spinner.
        val handler = Handler(mainLooper)
        NetworkSyncService.enqueueWork(
                this,
                NetworkSyncService.createRefreshIntent(this, force, object : ResultReceiver(handler) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        super.onReceiveResult(resultCode, resultData)
                        swipeRefreshLayout.isRefreshing = false
                    }
                }))
    }

    override fun showBookmarkDetails(bookmark: Bookmark) {
        // The outcome returns through onActivityResult under this request code, possibly carrying
        // a bookmark that was archived on the details screen.
        startActivityForResult(createIntent(bookmark), BOOKMARK_DETAILS_REQUEST_CODE)
    }

    override fun showCreateFolderDialog() {
        this.showInputDialog(R.string.create_folder, R.string.create, R.string.cancel) { _, text ->
            presenter.createFolder(text)
        }
    }

    override fun showSaveUrlDialog() {

        // Input uses the URI keyboard; a URL that passes URLUtil's check goes to the presenter
        // with a confirmation toast, anything else only shows an error toast.
        this.showInputDialog(R.string.save_url, R.string.save, R.string.cancel, InputType.TYPE_TEXT_VARIATION_URI) { dialog, text ->
            val isValidUrl = URLUtil.isValidUrl(text)
            if (isValidUrl) {
                presenter.onUrlEntered(text)
                this.showToast(R.string.saved)
                dialog.dismiss()
            } else {
                this.showToast(R.string.not_a_valid_url)
            }
        }
    }

    override fun showBookmarks(bookmarkArrayList: List<Bookmark>?) {
        Logger.log("updateBookmarks, linearLayoutState: $layoutManagerState, bookmarks: ${bookmarkArrayList?.joinToString(",") { it.bookmarkSmallId() }}")
        // Scroll state is restored after the new list is submitted, and only once, so a restored
        // position is applied to real data rather than an empty list.
        adapter.submitList(bookmarkArrayList)
        layoutManagerState?.let {
            bookmarksRecyclerView.layoutManager?.onRestoreInstanceState(it)
            layoutManagerState = null
        }
    }

    override fun hideProgress() {
        progressIndicator.visibility = View.GONE
    }

    override fun showFolderTab(titleId: Int, folderId: String) {
        // Same listener detaching as showFolders, for a single tab whose title comes from a string
        // resource.
        tabLayout.removeOnTabSelectedListener(this)
        addFolderTab(getString(titleId), folderId)
        tabLayout.addOnTabSelectedListener(this)
    }

    override fun showProgress() {
        progressIndicator.visibility = View.VISIBLE
    }

    override fun showArchivedWithUndo() {
        Snackbar.make(findViewById<View>(R.id.activity_main), R.string.bookmark_archived, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo) { onUndoClicked() }
                .show()
    }

    fun fabClick(view: View) {
        presenter.onFabClicked()
    }

    /**
     * Two request codes are handled: a successful theme result recreates the activity when the
     * extra reports a change, and a successful details result forwards the archived bookmark; any
     * other combination is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_THEME_UPDATED && resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra("THEME_UPDATED", false) == true) {
                recreate()
            }
            return
        }

        if (requestCode != BOOKMARK_DETAILS_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return
        }

        // Without the extra the method returns silently and nothing is offered for undo.
        val bookmarkToUndo = data?.getParcelableExtra<Bookmark>(
                "bookmarkToUndoExtra"
        ) ?: return

        presenter.onBookmarkArchived(bookmarkToUndo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first because presenter and authenticationRouter are lateinit, and
        // initUi needs the presenter to build the adapter.
        MyApplication.createUserComponent().inject(this)
        presenter.attachView(this)
        initUi()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.view_bookmarks_list, menu)
        return true
    }

    /**
     * Teardown mirrors onCreate; detaching the presenter and the observer stops callbacks into
     * views that are being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView(this)
        tabLayout.removeOnTabSelectedListener(this)
        adapter.unregisterAdapterDataObserver(adapterDataObserver)
        MyApplication.clearUserComponent()
    }

    /**
     * Every branch falls through, so the returned value is always whatever the base class decides.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_about -> presenter.onAboutClicked()
            R.id.follow_twitter -> presenter.onFollowOnTwitterClicked()
            R.id.action_logout -> presenter.logout()
            R.id.action_settings -> presenter.onSettingsClicked()
            R.id.action_create_folder -> presenter.onCreateFolderClicked()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume: the presenter refreshes when the screen goes to the background and
        // reloads bookmarks when it comes back.
        presenter.refresh()
    }

    /**
     * Runs after onCreate, so the presenter is already attached when told about the restored tab;
     * layout state waits for showBookmarks.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        layoutManagerState = savedInstanceState.getParcelable(RECYCLER_VIEW_LAYOUT_MANAGER_KEY)
        selectedTabId = savedInstanceState.getString(SELECTED_TAB_KEY)
        selectedTabId?.let {
            presenter.onTabSelected(it)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.loadBookmarks()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // State is written before calling super so both keys are in the bundle the framework
        // saves.
        savedInstanceState.putParcelable(RECYCLER_VIEW_LAYOUT_MANAGER_KEY, layoutManager.onSaveInstanceState())
        savedInstanceState.putString(SELECTED_TAB_KEY, selectedTabId)
        super.onSaveInstanceState(savedInstanceState)
    }

    private fun initUi() {
        // The theme is set before setContentView so inflated views pick up the resolved theme.
        setTheme(ThemeResolver.resolveTheme(application))
        setContentView(R.layout.activity_main)
        // Binding must follow setContentView because the bound ids live in the inflated layout.
        ButterKnife.bind(this)
        setSupportActionBar(toolbar)
        setupRecyclerView()
        setupSwipeRefresh()
    }

    private fun setupRecyclerView() {
        bookmarksRecyclerView.layoutManager = layoutManager
        bookmarksRecyclerView.setHasFixedSize(true)
        // The adapter receives the presenter for item events, and the swipe helper receives the
        // adapter so a swiped row can be resolved; the observer is registered last, once the
        // adapter is in place.
        adapter = BookmarkAdapter(presenter)
        val swipeCallback = SwipeToArchiveCallback(adapter, this)
        ItemTouchHelper(swipeCallback).attachToRecyclerView(bookmarksRecyclerView)
        bookmarksRecyclerView.adapter = adapter
        adapter.registerAdapterDataObserver(adapterDataObserver)
    }

    private fun setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener {
            presenter.onRefresh()
            // Stop the refresh indicator after a timeout in case no result arrives
            Handler(Looper.getMainLooper()).postDelayed({
                swipeRefreshLayout.isRefreshing = false
            }, 10000)
        }
    }

    private fun createFolderTab(title: String, folderId: Any): TabLayout.Tab {
        val tab = tabLayout.newTab()
        tab.setText(title)
        tab.setTag(folderId)
        tabLayout.addTab(tab)
        return tab
    }

    private fun scrollToTop() {
        bookmarksRecyclerView.scrollToPosition(0)
    }

    private fun onUndoClicked() {
        presenter.undoArchive()
    }

    /**
     * Builds a single-line text dialog; the EditText is wrapped in a FrameLayout so its 20 dp
     * margins apply inside the dialog. A null inputType keeps the EditText default, and the
     * negative button cancels without calling onPositive.
     */
    private fun showInputDialog(
            title: Int,
            positiveButton: Int,
            negativeButton: Int,
            inputType: Int? = null,
            onPositive: (dialogInterface: DialogInterface, user_input: String ) -> Unit
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        val container = FrameLayout(this)
        val margin =  UiUtils.dpToPx(20)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = margin
        params.bottomMargin = margin
        params.leftMargin = margin
        params.rightMargin = margin
        val input = EditText(this).also { editText ->
            inputType?.let { editText.inputType = it }
            editText.setSingleLine()
            editText.layoutParams = params
        }
        container.addView(input)
        builder.setView(container)
        builder.setPositiveButton(positiveButton) { dialog: DialogInterface, _ ->
            val user_input: String = input.text.toString()
            onPositive(dialog, user_input)
        }
        builder.setNegativeButton(negativeButton) { dialog: DialogInterface, _ -> dialog.cancel() }
        builder.show()
    }

    /**
     * Request codes tell the two activity results apart; the theme code is internal so other code
     * in the module can start activities with it.
     */
    companion object {
        private const val BOOKMARK_DETAILS_REQUEST_CODE = 12
        internal const val REQUEST_CODE_THEME_UPDATED = 1234
        private const val RECYCLER_VIEW_LAYOUT_MANAGER_KEY = "KeyForLayoutManagerState"
        private const val SELECTED_TAB_KEY = "KeyForSelectedTabState"
    }
}
