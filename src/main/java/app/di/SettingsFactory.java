/*
 * Wraps the preferences from its provider in a new SharedPreferencesSettings via
 * AppModule2.provideSettings. Each get() returns a distinct Settings object over whatever
 * SharedPreferences the provider returns.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.SharedPreferences;

import data.Settings;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SettingsFactory implements Factory<Settings> {
  private final AppModule2 module;

  /**
   * SharedPreferencesFactory produces this type from the application's default preferences.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  public SettingsFactory(AppModule2 module, Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  public static SettingsFactory create(AppModule2 module,
      Provider<SharedPreferences> preferencesProvider) {
    return new SettingsFactory(module, preferencesProvider);
  }

  public static Settings provideSettings(AppModule2 module, SharedPreferences preferences) {
    // checkNotNull turns a null from the module into a NullPointerException with this message.
    return checkNotNull(module.provideSettings(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Settings get() {
    return provideSettings(module, preferencesProvider.get());
  }
}
