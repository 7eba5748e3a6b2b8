/*
 * Drives the bookmark reading screen. attachView stores the view and bookmark, reads the article
 * text from BookmarkFileStore on the io scheduler and hands it to the view on the main thread.
 * User actions replace the held bookmark with an updated copy, marked pending when it changes
 * folder or like state, and save it through BookmarksDao in the background. Font size and family
 * live in Settings and are read back on each use. attachView must come first, since most actions
 * read the lateinit bookmark, and detachView drops the view and disposes every subscription
 * collected so far.
 */
package app.options

import android.webkit.URLUtil
import analytics.EventLogger
import app.base.SchedulerProvider
import app.bookmarks2.BookmarkFileStore
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder
import com.jalnevex.leaninstapaper.model.LoggedInUser
import com.jalnevex.leaninstapaper.model.SavedUrl
import com.jalnevex.leaninstapaper.model.isLiked
import data.BookmarksDao
import data.Settings
import extensions.addTo
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.disposables.CompositeDisposable
import logging.Logger

/**
 * Holds one bookmark at a time; each change assigns a new copy rather than mutating the old one.
 */
class BookmarkPresenterImpl(private val bookmarkDao: BookmarksDao,
                            private val scheduler: SchedulerProvider,
                            user: LoggedInUser,
                            private val fileHelper: BookmarkFileStore,
                            private val analytics: EventLogger,
                            private val settings: Settings) : BookmarkPresenter {

    /**
     * Collects the Rx subscriptions so detachView can dispose them together; clear() leaves the
     * container usable for a later attachView.
     */
    private val disposables = CompositeDisposable()

    private var view: BookmarkView? = null
    private lateinit var bookmark: Bookmark

    /**
     * Read from settings on every access, defaulting to 1f, so changeFontScale always scales the
     * last saved value.
     */
    private val fontSize: Float
        get() = settings.getFloat("font_size", 1f)

    override fun setFontFamily(fontName: String) {
        settings.putString("font", fontName)
        view?.setFontFamily(fontName)
    }

    override fun onStart() {
    }

    /**
     * Saves scroll progress; this has to happen before detachView, because saveProgress does
     * nothing once view is null.
     */
    override fun onPause() {
        saveProgress()
    }

    override fun detachView(view: BookmarkView) {
        this.view = null
        disposables.clear()
    }

    override fun archive() {
        analytics.logEventWithParams("archive", mapOf("source" to "ViewBookmark"))
        // Kept so the view receives the bookmark as it was before the move to "archive".
        val previousBookmark = bookmark
        // Update time is in seconds, while progressTimestamp in saveProgress uses milliseconds.
        this.bookmark = this.bookmark
                .copy(folderId = "archive", pendingMove = true, timeUpdated = System.currentTimeMillis()/1000L)
        view?.onBookmarkChanged(previousBookmark)
        this.persistBookmark()
    }

    override fun like() {
        analytics.logEventWithParams("like")
        this.updateLiked(true)
    }

    override fun share() {
        analytics.logEventWithParams("visit", mapOf("view" to "Share"))
        // Does nothing when the bookmark has no url; a missing title is passed as an empty string.
        bookmark.url?.let { view?.shareLink(it, bookmark.title ?: "")}
    }

    override fun unlike() {
        analytics.logEventWithParams("unlike")
        this.updateLiked(false)
    }

    override fun updateMenu() {
        // updateMenu can run before attachView, while the lateinit bookmark is unset and reading
        // it would throw, so the menu is left unchanged then.
        if (!::bookmark.isInitialized) return

        if(!URLUtil.isValidUrl(bookmark.url)) {
            view?.showInvalidUrl()
        }

        if(bookmark.folderId == "archive") {
            view?.showArchived()
        }

        view?.setLiked(bookmark.isLiked())
    }

    override fun openInBrowser() {
        analytics.logEventWithParams("visit", mapOf("view" to "ViewInBrowser"))
        bookmark.url?.let { view?.openUrl(it) }
    }

    override fun saveLink(url: String) {
        analytics.logEventWithParams("save", mapOf("source" to "LinkPopup"))
        // The insert runs on the io scheduler and failures are only logged, so the saved message
        // appears without waiting for it.
        Completable.fromCallable { saveUrl(url) }
                .subscribeOn(scheduler.io())
                .subscribe({}, { e -> Logger.e(e) })
                .addTo(disposables)
        view?.showMessage(R.string.saved)
    }

    override fun getFontFamily(): String {
        return settings.getStringOrDefault("font", "Default")
    }

    override fun delete() {
        analytics.logEventWithParams("delete", mapOf("source" to "ViewBookmark"))
        // Deletion is a folder move to the "---delete---" id, saved as a pending move like any
        // other.
        updateFolder("---delete---", R.string.deleted)
    }

    override fun increaseFontSize() {
        // Scales by 1.2; from the default 1.0 this gives 1.2, then 1.44.
        changeFontScale(1.2)
    }

    override fun decreaseFontSize() {
        // Scales by 0.8, which does not undo an increase: 1.2 × 0.8 = 0.96, not 1.0.
        changeFontScale(0.8)
    }

    override fun moveToFolder(folderId: String) {
        analytics.logEventWithParams("move",  mapOf("source" to "ViewBookmark"))
        updateFolder(folderId, R.string.moved)
    }

    override fun loadFolders() {
        // onFoldersLoaded reads bookmark, so this must follow attachView.
        bookmarkDao.observeFolders()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.mainThread())
                .doOnError { e -> onFoldersError(e) }
                .subscribe({ t -> onFoldersLoaded(t) }, { /* shown and logged by doOnError */ })
                .addTo(disposables)
    }

    /**
     * Sets the bookmark that the other actions read; the title is shown at once while the article
     * text loads in the background.
     */
    override fun attachView(view: BookmarkView, bookmark: Bookmark) {
        this.view = view
        this.bookmark = bookmark
        view.setTitle(bookmark.title)

        // The Maybe completes empty when there is no stored content, so the invalid-bookmark panel
        // is shown instead of the content.
        Maybe.create<String>({ emitter -> loadArticle(bookmark, emitter) })
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.mainThread())
                .doOnError { e -> onLoadError(e) }
                .doOnComplete { onLoadComplete() }
                .doOnSuccess { t -> showContent(view, bookmark, t) }
                .subscribe({}, { /* shown and logged by doOnError */ })
                .addTo(disposables)

    }

    fun getView(): BookmarkView? {
        return view
    }

    /**
     * The Maybe gets the stored text as success, an empty completion when readContent returns
     * null, or the thrown error.
     */
    private fun loadArticle(bookmark: Bookmark, e: MaybeEmitter<String>) {
        var content: String? = null
        try {
            content = fileHelper.readContent(bookmark.bookmarkId)
        }
        catch (ex: Throwable) {
            e.onError(ex)
        }
        if(content != null) {
            e.onSuccess(content)
        }
        else {
            e.onComplete()
        }
    }

    private fun showContent(view: BookmarkView, bookmark: Bookmark, content: String) {
        view.showContent(content, bookmark, fontSize, getFontFamily())
    }

    private fun onLoadError(e: Throwable) {
        showInvalidBookmark()
        Logger.e(e)
    }

    private fun onLoadComplete() {
        showInvalidBookmark()
    }

    private fun showInvalidBookmark() {
        view?.showInvalidBookmark()
    }

    /**
     * Shared by moveToFolder and delete; dividing by 1000 keeps whole seconds, so 5250 ms becomes
     * 5.
     */
    private fun updateFolder(folderId: String, messageId: Int) {
        // Marks the move as pending, with the time in seconds, before it is saved.
        bookmark = bookmark.copy(folderId = folderId, pendingMove = true, timeUpdated = System.currentTimeMillis()/1000L)
        view?.showMessage(messageId)
        // Passes null here, whereas archive passes the bookmark as it was before the change.
        view?.onBookmarkChanged(null)
        persistBookmark()
    }

    private fun onFoldersError(e: Throwable) {
        view?.showError()
        Logger.e(e)
    }

    /**
     * Puts the built-in unread and archive entries before the stored folders, then drops the
     * bookmark's current folder; for a bookmark in "archive" the list is unread followed by the
     * stored folders.
     */
    private fun onFoldersLoaded(t: List<Folder>) {
        val folders = mutableListOf(
                SelectableFolder("unread", R.string.home_folder),
                SelectableFolder("archive", R.string.archive_folder))
        folders.addAll(t.map {f -> SelectableFolder(f.folderId, title = f.title)})
        val filtered = folders.filter { f -> f.folderId != bookmark.folderId }
        view?.showFolders(filtered.toMutableList())
    }

    private fun saveUrl(url: String) {
        val savedUrl = SavedUrl(url = url)
        bookmarkDao.insertSavedUrl(savedUrl)
    }

    private fun saveProgress() {
        // With no view there is no scroll position to read, so nothing is saved.
        if(view == null) return
        // Stores the view's current scrollPosition as progress, together with the time it was
        // taken.
        bookmark = bookmark.copy(progressTimestamp = System.currentTimeMillis(), progress = view!!.scrollPosition)
        persistBookmark()
    }

    private fun updateLiked(liked: Boolean) {
        // pendingLike is set to true even when unliking, while liked holds the real state.
        bookmark = bookmark.copy(liked = liked, pendingLike = true, timeUpdated = System.currentTimeMillis()/1000L)
        persistBookmark()
        // The view is updated right after the save is scheduled, without waiting for it to finish.
        view?.setLiked(liked)
    }

    private fun persistBookmark() {
        // saveBookmark reads the bookmark field when the job runs on io, so it writes whichever
        // copy is current at that moment.
        Completable.fromCallable { saveBookmark() }
                .subscribeOn(scheduler.io())
                .subscribe({}, { e -> Logger.e(e) })
                .addTo(disposables)
    }

    private fun saveBookmark() {
        bookmarkDao.insertBookmarks(bookmark)
    }

    private fun changeFontScale(change: Double) {
        // The Float is widened by the Double factor and converted back to Float before it is
        // stored.
        val newFontSize = (fontSize * change).toFloat()
        settings.putFloat("font_size", newFontSize)
        view?.setFontSize(newFontSize)
    }
}
