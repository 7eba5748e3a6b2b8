/*
 * Provides the application's default SharedPreferences, which AppModule2 obtains through
 * PreferenceManager.getDefaultSharedPreferences using the application from the provider.
 * SettingsFactory takes this type and wraps it in SharedPreferencesSettings.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.SharedPreferences;

import com.jalnevex.leaninstapaper.MyApplication;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule2 module;

  /**
   * The application supplies the context that selects the package's default preferences file.
   */
  private final Provider<MyApplication> applicationProvider;

  public SharedPreferencesFactory(AppModule2 module,
      Provider<MyApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static SharedPreferencesFactory create(AppModule2 module,
      Provider<MyApplication> applicationProvider) {
    return new SharedPreferencesFactory(module, applicationProvider);
  }

  public static SharedPreferences provideSharedPreferences(AppModule2 module,
      MyApplication application) {
    // A null from the module becomes a NullPointerException with this message.
    return checkNotNull(module.provideSharedPreferences(application), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, applicationProvider.get());
  }
}
