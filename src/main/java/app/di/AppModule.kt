/*
 * Builds the app's presenters by hand from dependencies the caller passes in; each provide method
 * constructs one implementation and returns it as its interface type. Nothing is cached, so each
 * call yields a new presenter, while the Settings, EventLogger, scheduler and user objects passed
 * in are the same references the caller holds.
 */
package app.di

import analytics.EventLogger

import app.base.SchedulerProvider

import app.bookmarks.BookmarkListPresenter
import app.bookmarks.BookmarksListPresenter

import app.bookmarks2.BookmarkFileStore
import app.bookmarks2.DeviceInfo
import app.bookmarks2.RatingPrompt

import app.options.BookmarkPresenter
import app.options.BookmarkPresenterImpl

import com.jalnevex.leaninstapaper.auth.LoginPresenter
import com.jalnevex.leaninstapaper.auth.PocketApi
import com.jalnevex.leaninstapaper.auth.PocketAuthPresenter
import com.jalnevex.leaninstapaper.model.LoggedInUser

import data.BookmarksDao
import data.Settings

import api.InstapaperClient

class AppModule {

    /**
     * Despite its name, this returns a BookmarkPresenterImpl, mapping schedulerContract to
     * scheduler and loggedInUser to user; argument names must match the constructor's parameter
     * names.
     */
    fun provideBookmarkRepository(
        bookmarksDao: BookmarksDao,
        loggedInUser: LoggedInUser,
        analytics: EventLogger,
        schedulerContract: SchedulerProvider,
        fileHelper: BookmarkFileStore,
        settings: Settings
    ): BookmarkPresenter {
        return BookmarkPresenterImpl(
            bookmarkDao = bookmarksDao,
            scheduler = schedulerContract,
            user = loggedInUser,
            fileHelper = fileHelper,
            analytics = analytics,
            settings = settings
        )
    }

    /**
     * Builds a BookmarksListPresenter and returns it as BookmarkListPresenter. apiClient is
     * nullable and is handed on as is, so the presenter receives null when no client is given.
     */
    fun provideSyncManager(
        bookmarksDao: BookmarksDao,
        settings: Settings,
        analytics: EventLogger,
        schedulerContract: SchedulerProvider,
        loggedInUser: LoggedInUser,
        ratingHelper: RatingPrompt,
        deviceHelper: DeviceInfo,
        apiClient: InstapaperClient?
    ): BookmarkListPresenter {
        return BookmarksListPresenter(
            settings = settings,
            bookmarkDao = bookmarksDao,
            scheduler = schedulerContract,
            user = loggedInUser,
            analytics = analytics,
            ratingHelper = ratingHelper,
            deviceHelper = deviceHelper,
            apiClient = apiClient
        )
    }

    /**
     * Unlike the other two providers, this needs only the Pocket API and Settings, with no
     * scheduler, analytics or user.
     */
    fun provideAuthManager(pocketAuthApi: PocketApi, settings: Settings): LoginPresenter {
        return PocketAuthPresenter(
            pocketAuthApi = pocketAuthApi,
            settings = settings
        )
    }
}
