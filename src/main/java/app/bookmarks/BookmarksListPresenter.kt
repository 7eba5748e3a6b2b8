/*
 * Presents the bookmark list screen. It reads bookmarks and folders from the local DAO as RxJava
 * streams, inserts a rating card into the unread list, and pushes results to an optional view.
 * User actions either write to the DAO on the io scheduler or ask the view to start a sync. Folder
 * creation runs as a coroutine against the API client. Rx work is collected in disposables and
 * refreshSubscription, and coroutine work in the Job, and detachView ends all three.
 */
package app.bookmarks

import analytics.EventLogger
import androidx.recyclerview.widget.RecyclerView
import api.InstapaperClient
import api.model.InstapaperFolder
import app.base.SchedulerProvider
import app.bookmarks2.DeviceInfo
import app.bookmarks2.RatingPrompt
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder
import com.jalnevex.leaninstapaper.model.LoggedInUser
import com.jalnevex.leaninstapaper.model.SavedUrl
import data.BookmarksDao
import data.Settings
import extensions.addTo
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import retrofit2.HttpException
import retrofit2.Response

/**
 * attachView must come first because it sets view and starts both DAO streams. Every view call is
 * null-safe, so callbacks that arrive after detachView do nothing.
 */
class BookmarksListPresenter(
    private val settings: Settings,
    private val bookmarkDao: BookmarksDao,
    private val scheduler: SchedulerProvider,
    private val user: LoggedInUser,
    private val analytics: EventLogger,
    private val ratingHelper: RatingPrompt,
    private val deviceHelper: DeviceInfo,
    private val apiClient: InstapaperClient?
) : CoroutineScope, BookmarkListPresenter {

    /**
     * Holds the folder name of the last query and is read by canSwipe. It is null until the first
     * fetch, and while it is null canSwipe allows swiping.
     */
    private var currentFolder: String? = null
    /**
     * Holds the folder list from the previous emission, so fetchFoldersFromDb sends the view only
     * the entries that are new.
     */
    private var folders: List<Folder> = emptyList()
    private val disposables = CompositeDisposable()

    /**
     * Read once at construction. onRateClicked and onNotNowClicked turn it off, and nothing in
     * this class turns it back on.
     */
    private var showRatingCard: Boolean = ratingHelper.shouldShowPrompt()

    var view: BookmarkListView? = null
        private set
    private var refreshSubscription: Disposable? = null

    private var lastBookmark: Bookmark? = null

    /**
     * The parent Job for every coroutine launched here. Cancelling it in detachView stops any
     * folder creation that is still running.
     */
    private val scope by lazy { Job() }

    /**
     * Combining the Job with Dispatchers.IO makes launch run off the main thread by default, and
     * the Job keeps all of those coroutines cancellable.
     */
    override val coroutineContext = scope + Dispatchers.IO

    override fun attachView(view: BookmarkListView) {
        this.view = view
        if (user.isLoggedIn) {
            // Unread is the starting tab, so the first list shown may include the rating card.
            fetchBookmarksFromDb("unread")
            fetchFoldersFromDb()
            checkAnnouncement()
        } else {
            view.openLogin()
        }
    }

    override fun detachView(view: BookmarkListView) {
        this.view = null
        disposables.dispose()
        // This subscription is kept outside disposables so that switching folders can replace it.
        // Because of that it has to be disposed here as well.
        refreshSubscription?.dispose()
        scope.cancel()
    }

    private fun checkMinimumVersion() {
        // The callback can arrive after the view has gone, which is why it calls the view through
        // view?.
        deviceHelper.getRemoteLong("minimumVersion") { long ->
            // the required version is above this build's version code
            if (2010000000L < long) view?.openForcedUpdate()

            Logger.debug("Required version from Firebase: $long")
        }
    }

    override fun loadBookmarks() {
        checkMinimumVersion()
        view?.startSync(false)
    }

    override fun canSwipe(itemView: RecyclerView.ViewHolder): Boolean {
        // show rating, do not swipe
        if(itemView is BookmarkAdapter.RateViewHolder) return false

        // Swiping archives the item, so it is turned off in the liked and archive tabs. It is
        // allowed in unread and in user folders.
        return currentFolder != "starred" && currentFolder != "archive"
    }

    override fun refresh() {
        view?.startSync(true)
    }

    override fun logout() {
        analytics.logEventWithParams("logout")
        // The cleanup runs on the io scheduler, and the login screen opens on the main thread only
        // after it finishes. No error handler is given.
        Completable.fromCallable { logoutCleanup() }
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.mainThread())
            .subscribe {
                view?.openLogin()
            }
            .addTo(disposables)
    }

    override fun undoArchive() {
        // Returns quietly if nothing was archived. lastBookmark is not cleared, so a second undo
        // writes the same bookmark again.
        val bookmark = lastBookmark ?: return
        analytics.logEventWithParams("undo_archive")

        // Writes back the unmodified bookmark that was kept before archiving, which still has its
        // original folderId and pendingMove values.
        Completable.fromCallable { storeBookmark(bookmark) }
            .subscribeOn(scheduler.io())
            .subscribe({}, { e -> Logger.error(e) })
            .addTo(disposables)
    }

    override fun onSettingsClicked() {
        analytics.logEventWithParams("visit", mapOf("view" to "Settings"))
        view?.openSettings()
    }

    override fun onBookmarkArchived(bookmark: Bookmark) {
        // This only records the bookmark for undo and shows the snackbar. Unlike archiveBookmark,
        // it stores nothing.
        lastBookmark = bookmark

        view?.showArchivedWithUndo()
    }

    override fun bindBookmark(
        holder: BookmarkAdapter.BaseViewHolder,
        bookmark: Bookmark
    ) {

        // Other holder types, such as the rating card, are left as they are.
        if (holder is BookmarkAdapter.BookmarkViewHolder) {
            holder.bookmark = bookmark

            // title
            if (!bookmark.title.isNullOrEmpty()) {
                holder.setTitle(bookmark.title)
            } else {
                holder.setTitle(bookmark.url)
            }

            //subtitle
            if (!bookmark.sourceTitle.isNullOrEmpty() && !bookmark.author.isNullOrEmpty()
            ) {
                // With sourceTitle "Blog" and author "Ann" this gives "Blog · by Ann". With only
                // the author it gives "By Ann", and with neither the subtitle is cleared.
                holder.setSubtitle(bookmark.sourceTitle + " · by " + bookmark.author)
            } else if (!bookmark.sourceTitle.isNullOrEmpty()) {
                holder.setSubtitle(bookmark.sourceTitle)
            } else if (!bookmark.author.isNullOrEmpty()) {
                holder.setSubtitle("By " + bookmark.author)
            } else {
                holder.setSubtitle(null)
            }

            //Thumbnail
            holder.setThumbnail(bookmark.imageUrl)

            //Excerpt
            holder.setExcerpt(bookmark.excerpt)
        }
    }

    override fun onAboutClicked() {
        analytics.logEventWithParams("visit", mapOf("view" to "About"))
        view?.openAbout()
    }

    override fun onCreateFolderClicked() {
        view?.showCreateFolderDialog()
    }

    override fun onRateClicked() {
        showRatingCard = false
        ratingHelper.onRateClicked()
        // Querying unread again rebuilds the list without the card. It also switches currentFolder
        // to unread, whichever tab was showing.
        fetchBookmarksFromDb("unread")
    }

    override fun onNotNowClicked() {
        showRatingCard = false
        ratingHelper.onNotNow()
        fetchBookmarksFromDb("unread")
    }

    override fun onFollowOnTwitterClicked() {
        analytics.logEventWithParams("visit", mapOf("view" to "FollowOnTwitter"))
        view?.showFollowOnTwitter()
    }

    override fun onTabSelected(tag: Any?) {
        Logger.debug("onTabSelected: $tag")
        // Clears the old list straight away, so the previous folder's items are not shown while
        // the new query loads.
        view?.showBookmarks(null)
        // The tab tag is used as the folder name via toString, so a null value queries a folder
        // named "null".
        fetchBookmarksFromDb(tag.toString())
    }

    override fun onUrlEntered(url: String) {
        analytics.logEventWithParams("save", mapOf("source" to "FabButton"))
        saveBookmark(url)
    }


    override fun onRefresh() {
        analytics.logEventWithParams("pullToRefresh")
        view?.startSync(true)
    }

    override fun onFabClicked() {
        view?.showSaveUrlDialog()
    }

    override fun onBookmarkClicked(bookmark: Bookmark) {
        analytics.logEventWithParams("view_bookmark")
        ratingHelper.recordBookmarkView()
        view?.showBookmarkDetails(bookmark)
    }

    override fun archiveBookmark(bookmark: Bookmark) {
        //kept so the archive can be undone
        this.lastBookmark = bookmark

        //add to archive
        val archivedBookmark = bookmark.copy(
            folderId = "archive",
            pendingMove = true
        )

        //hide Loading
        view?.showArchivedWithUndo()

        //analytics
        analytics.logEventWithParams("archive", mapOf("source" to "SwipeFromBookmarksList"))

        //archive locally
        Completable
            .fromCallable { storeBookmark(archivedBookmark) }
            .subscribeOn(scheduler.io())
            .subscribe({}, { e -> Logger.error(e) })
            .addTo(disposables)
    }

    private fun fetchBookmarksFromDb(folder: String) {
        currentFolder = folder
        Logger.debug("fetchBookmarksFromDb, folder: $folder")
        // The starred tab reads the liked bookmarks through observeLikedBookmarks; all other folder
        // names go through observeBookmarksInFolder with that name.
        val bookmarksSource: Flowable<List<Bookmark>> =
            if (folder == "starred") bookmarkDao.observeLikedBookmarks()
            else bookmarkDao.observeBookmarksInFolder(
                folder
            )
        // Disposing first keeps only one folder stream alive. Otherwise an older folder's
        // emissions could overwrite the tab now on screen.
        refreshSubscription?.dispose()
        refreshSubscription = bookmarksSource
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.mainThread())
            .onErrorReturn { error ->
                view?.showUnexpectedError()
                Logger.error(error)
                emptyList<Bookmark>()
            }
            .subscribe { list ->
                val list = list.toMutableList()
                // The card is added only with at least three unread items. With 5 bookmarks the
                // dummy becomes index 2, so it shows as the third row out of 6.
                if (showRatingCard && list.size > 2 && folder == "unread") {
                    val unreadThreshold = 2
                    // The id -1 marks this entry as the card placeholder rather than a stored
                    // bookmark.
                    val ratingDummy = Bookmark(-1L)
                    list.add(unreadThreshold, ratingDummy)
                }
                Logger.debug("fetchBookmarksFromDb.subscribe, folder: $folder")
                view?.showBookmarks(list)
            }
    }

    private fun fetchFoldersFromDb() {
        Logger.debug("fetchFoldersFromDb")
        // A flag captured by the lambda; the three built-in
        // folder entries are added only on the first emission.
        var first = true
        bookmarkDao.observeFolderList()
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.mainThread())
            .onErrorReturn { error ->
                view?.showUnexpectedError()
                Logger.error(error)
                //empty list
                return@onErrorReturn emptyList()
            }
            .subscribe { o ->
                Logger.debug("fetchFoldersFromDb.subscribe")
                if (first) {
                    first = false
                    view?.showFolderTab(R.string.home_folder, "unread")
                    view?.showFolderTab(R.string.liked_folder, "starred")
                    view?.showFolderTab(R.string.archive_folder, "archive")
                }
                // only the folders not shown before
                val diffList = o - folders
                folders = o
                view?.showFolders(diffList)
            }.addTo(disposables)
    }

    /**
     * Public so callers other than onUrlEntered can use it. The URL is queued in the DAO, and a
     * forced sync starts only after the insert succeeds.
     */
    fun saveBookmark(url: String) {
        Completable
            .fromCallable { saveUrlInBackground(url) }
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.mainThread())
            .subscribe({ startForcedSync() }, { e -> Logger.error(e) })
            .addTo(disposables)
    }

    private fun saveUrlInBackground(url: String) {
        bookmarkDao.insertSavedUrl(SavedUrl(url = url))
    }

    private fun startForcedSync() {
        view?.startSync(true)
    }

    private fun logoutCleanup() {
        // Settings are cleared before the component is rebuilt so the new component starts from
        // empty settings, then both stored bookmarks and saved URLs are deleted.
        settings.clear()
        MyApplication.createActivityComponent()
        bookmarkDao.clearBookmarks()
        bookmarkDao.clearSavedUrls()
    }

    /**
     * createFolder runs on the IO dispatcher, so view calls are switched to Main here.
     */
    private suspend fun showToastOnMainDispatcher(messageRes: Int) {
        withContext(Dispatchers.Main) {
            view?.showToast(messageRes)
        }
    }

    fun checkAnnouncement() {
        Logger.debug("Fetching announcement bool")
        // The message is fetched only when the flag is true, and an empty message shows no banner.
        deviceHelper.getRemoteBoolean("bannerShow") { bool ->
            Logger.debug("bannerShow returned $bool")
            if (bool) {
                Logger.debug("Fetching announcement message")
                deviceHelper.getRemoteString("bannerMessage") { string ->
                    Logger.debug("bannerMessage returned $string")
                    if (string.isNotEmpty()) {
                        view?.showAnnouncement(string)
                    }
                }
            }
        }
    }

    private fun storeBookmark(bookmark: Bookmark) {
        bookmarkDao.insertBookmarks(bookmark)
    }

    override fun createFolder(name: String) {
        view?.showProgress()
        // This is a child of the presenter's Job, so detachView cancels it.
        launch(Dispatchers.IO) {
            try {
                val addedFolders: List<InstapaperFolder>?
                try {
                    // A null apiClient leaves addedFolders null, which leads to the creation-error
                    // toast. Only the first returned folder is saved locally.
                    addedFolders = apiClient?.createFolder(name)
                    val addedFolder = addedFolders?.firstOrNull()
                    if (addedFolder != null) {
                        val folder = addedFolder.toFolder()
                        bookmarkDao.insertFolders(folder)
                        showToastOnMainDispatcher(R.string.folder_created)
                    } else {
                        showToastOnMainDispatcher(R.string.folder_creation_error)

                    }
                } catch (e: HttpException) {
                    Logger.warn(e)
                    // Access the underlying response from the exception
                    val response: Response<*>? = e.response()
                    // The error body is parsed from the failed HTTP response. If it cannot be
                    // parsed, the generic error toast is shown.
                    val error = apiClient?.parseError(response)
                    if (error != null) {
                        // 1250 and 1251: the folder already exists
                        if (error.errorCode == 1250 || error.errorCode == 1251) {
                            showToastOnMainDispatcher(R.string.folder_already_exists)
                        } else {
                            Logger.info("Unknown error: $error")
                            showToastOnMainDispatcher(R.string.folder_creation_error)
                        }
                    } else {
                        showToastOnMainDispatcher(R.string.folder_creation_error)
                    }
                } catch (e: java.io.IOException) {
                    Logger.warn(e)
                    showToastOnMainDispatcher(R.string.folder_creation_error)
                }
            } finally {
                // Runs whether creation succeeded, failed or threw, so the progress bar is hidden
                // again; view is read on the main dispatcher because it is set from the UI thread.
                withContext(Dispatchers.Main) { view?.hideProgress() }
            }
        }
    }
}
