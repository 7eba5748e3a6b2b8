/*
 * Assembles a BookmarkListPresenter through AppModule.provideSyncManager from eight inputs:
 * bookmark DAO, settings, event logger, scheduler provider, logged-in user, rating prompt, device
 * info and Instapaper client. Nothing is built when the factory is created. Each get() pulls every
 * provider once, in that order, and the static provideRepository applies the null check.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import analytics.EventLogger;
import app.base.SchedulerProvider;
import app.bookmarks.BookmarkListPresenter;
import app.bookmarks2.DeviceInfo;
import app.bookmarks2.RatingPrompt;
import data.BookmarksDao;
import data.Settings;
import api.InstapaperClient;
import com.jalnevex.leaninstapaper.model.LoggedInUser;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<BookmarkListPresenter> {
  private final AppModule module;

  private final Provider<BookmarksDao> bookmarksDaoProvider;

  private final Provider<Settings> settingsProvider;

  /**
   * When ServiceProviderFactory supplies it, each get() receives a new EventLogger.
   */
  private final Provider<EventLogger> eventLoggerProvider;

  /**
   * TokenStoreFactory produces this type, and its module always returns AppSchedulers.INSTANCE.
   * All presenters built through that path therefore share one scheduler provider.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<LoggedInUser> userProvider;

  /**
   * When SyncManagerFactory fills it, each get() here builds a new RatingPrompt, which pulls its
   * own settings, device info and event logger.
   */
  private final Provider<RatingPrompt> ratingPromptProvider;

  /**
   * With FileManagerFactory behind both providers, this DeviceInfo and the one passed into the
   * RatingPrompt are separate objects.
   */
  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<InstapaperClient> instapaperClientProvider;

  public RepositoryFactory(AppModule module, Provider<BookmarksDao> bookmarksDaoProvider,
      Provider<Settings> settingsProvider, Provider<EventLogger> eventLoggerProvider,
      Provider<SchedulerProvider> schedulerProvider, Provider<LoggedInUser> userProvider,
      Provider<RatingPrompt> ratingPromptProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<InstapaperClient> instapaperClientProvider) {
    this.module = module;
    this.bookmarksDaoProvider = bookmarksDaoProvider;
    this.settingsProvider = settingsProvider;
    this.eventLoggerProvider = eventLoggerProvider;
    this.schedulerProvider = schedulerProvider;
    this.userProvider = userProvider;
    this.ratingPromptProvider = ratingPromptProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.instapaperClientProvider = instapaperClientProvider;
  }

  public static RepositoryFactory create(AppModule module,
      Provider<BookmarksDao> bookmarksDaoProvider, Provider<Settings> settingsProvider,
      Provider<EventLogger> eventLoggerProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<LoggedInUser> userProvider, Provider<RatingPrompt> ratingPromptProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<InstapaperClient> instapaperClientProvider) {
    return new RepositoryFactory(module, bookmarksDaoProvider, settingsProvider, eventLoggerProvider, schedulerProvider, userProvider, ratingPromptProvider, deviceInfoProvider, instapaperClientProvider);
  }

  public static BookmarkListPresenter provideRepository(AppModule module,
      BookmarksDao bookmarksDao, Settings settings, EventLogger eventLogger,
      SchedulerProvider schedulerProvider, LoggedInUser user, RatingPrompt ratingPrompt,
      DeviceInfo deviceInfo, InstapaperClient instapaperClient) {
    // Rejects a null presenter from the module with a NullPointerException carrying this message.
    return checkNotNull(module.provideSyncManager(bookmarksDao, settings, eventLogger, schedulerProvider, user, ratingPrompt, deviceInfo, instapaperClient), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BookmarkListPresenter get() {
    return provideRepository(module, bookmarksDaoProvider.get(), settingsProvider.get(), eventLoggerProvider.get(), schedulerProvider.get(), userProvider.get(), ratingPromptProvider.get(), deviceInfoProvider.get(), instapaperClientProvider.get());
  }
}
