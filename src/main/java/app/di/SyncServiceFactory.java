/*
 * Creates a BookmarkPresenter through AppModule.provideBookmarkRepository from six inputs:
 * bookmark DAO, logged-in user, event logger, scheduler provider, file store and settings. The
 * constructor and create only store providers. get() fetches each input once, in that order, and
 * hands them to the static provideSyncService, which adds the null check.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import app.base.SchedulerProvider;
import app.bookmarks2.BookmarkFileStore;
import app.options.BookmarkPresenter;
import analytics.EventLogger;
import data.BookmarksDao;
import data.Settings;
import com.jalnevex.leaninstapaper.model.LoggedInUser;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SyncServiceFactory implements Factory<BookmarkPresenter> {
  private final AppModule module;

  private final Provider<BookmarksDao> bookmarksDaoProvider;

  /**
   * LoggedInUserFactory produces this type from Settings and asks the module again on each
   * request.
   */
  private final Provider<LoggedInUser> userProvider;

  private final Provider<EventLogger> eventLoggerProvider;

  /**
   * When TokenStoreFactory supplies it, every presenter receives the same AppSchedulers.INSTANCE.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * FileStoreFactory produces this type and builds a new FileBookmarkStore over the app's files
   * directory per request. Presenters wired to it therefore do not share one store object.
   */
  private final Provider<BookmarkFileStore> fileStoreProvider;

  private final Provider<Settings> settingsProvider;

  public SyncServiceFactory(AppModule module, Provider<BookmarksDao> bookmarksDaoProvider,
      Provider<LoggedInUser> userProvider, Provider<EventLogger> eventLoggerProvider,
      Provider<SchedulerProvider> schedulerProvider, Provider<BookmarkFileStore> fileStoreProvider,
      Provider<Settings> settingsProvider) {
    this.module = module;
    this.bookmarksDaoProvider = bookmarksDaoProvider;
    this.userProvider = userProvider;
    this.eventLoggerProvider = eventLoggerProvider;
    this.schedulerProvider = schedulerProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.settingsProvider = settingsProvider;
  }

  public static SyncServiceFactory create(AppModule module,
      Provider<BookmarksDao> bookmarksDaoProvider, Provider<LoggedInUser> userProvider,
      Provider<EventLogger> eventLoggerProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<BookmarkFileStore> fileStoreProvider, Provider<Settings> settingsProvider) {
    return new SyncServiceFactory(module, bookmarksDaoProvider, userProvider, eventLoggerProvider, schedulerProvider, fileStoreProvider, settingsProvider);
  }

  public static BookmarkPresenter provideSyncService(AppModule module,
      BookmarksDao bookmarksDao, LoggedInUser user, EventLogger eventLogger,
      SchedulerProvider schedulerProvider, BookmarkFileStore fileStore, Settings settings) {
    // A null presenter from the module is turned into a NullPointerException carrying this
    // message.
    return checkNotNull(module.provideBookmarkRepository(bookmarksDao, user, eventLogger, schedulerProvider, fileStore, settings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BookmarkPresenter get() {
    return provideSyncService(module, bookmarksDaoProvider.get(), userProvider.get(), eventLoggerProvider.get(), schedulerProvider.get(), fileStoreProvider.get(), settingsProvider.get());
  }
}
