/*
 * Provides DeviceInfo by passing the application from its provider to
 * AppModule2.provideFileManager, which constructs a new DeviceInfo on every call.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.jalnevex.leaninstapaper.MyApplication;
import app.bookmarks2.DeviceInfo;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FileManagerFactory implements Factory<DeviceInfo> {
  private final AppModule2 module;

  /**
   * Source of the application handed to DeviceInfo; the module's own stored application is not
   * used on this path.
   */
  private final Provider<MyApplication> applicationProvider;

  public FileManagerFactory(AppModule2 module, Provider<MyApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static FileManagerFactory create(AppModule2 module,
      Provider<MyApplication> applicationProvider) {
    return new FileManagerFactory(module, applicationProvider);
  }

  public static DeviceInfo provideFileManager(AppModule2 module,
      MyApplication application) {
    return checkNotNull(module.provideFileManager(application), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DeviceInfo get() {
    // Each get() yields a separate DeviceInfo object.
    return provideFileManager(module, applicationProvider.get());
  }
}
