/*
 * Builds a RatingPrompt via AppModule2.provideSyncManager, which constructs a new one from the
 * application, settings, device info and event logger on every call. ApplicationFactory,
 * SettingsFactory, FileManagerFactory and ServiceProviderFactory in this package produce those
 * four input types. None of the inputs is fetched until get().
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.jalnevex.leaninstapaper.MyApplication;
import analytics.EventLogger;
import app.bookmarks2.DeviceInfo;
import app.bookmarks2.RatingPrompt;
import data.Settings;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SyncManagerFactory implements Factory<RatingPrompt> {
  private final AppModule2 module;

  private final Provider<MyApplication> applicationProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  /**
   * With ServiceProviderFactory behind it, each RatingPrompt gets its own EventLogger.
   */
  private final Provider<EventLogger> eventLoggerProvider;

  /**
   * Only stores the four providers; no RatingPrompt and no input is created here.
   */
  public SyncManagerFactory(AppModule2 module, Provider<MyApplication> applicationProvider,
      Provider<Settings> settingsProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<EventLogger> eventLoggerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.eventLoggerProvider = eventLoggerProvider;
  }

  public static SyncManagerFactory create(AppModule2 module,
      Provider<MyApplication> applicationProvider, Provider<Settings> settingsProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<EventLogger> eventLoggerProvider) {
    return new SyncManagerFactory(module, applicationProvider, settingsProvider, deviceInfoProvider, eventLoggerProvider);
  }

  public static RatingPrompt provideSyncManager(AppModule2 module,
      MyApplication application, Settings settings, DeviceInfo deviceInfo,
      EventLogger eventLogger) {
    // A null RatingPrompt from the module raises a NullPointerException with this message.
    return checkNotNull(module.provideSyncManager(application, settings, deviceInfo, eventLogger), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RatingPrompt get() {
    // Inputs are fetched in constructor order: application, settings, device info, then event
    // logger.
    return provideSyncManager(module, applicationProvider.get(), settingsProvider.get(), deviceInfoProvider.get(), eventLoggerProvider.get());
  }
}
