/*
 * Derives the LoggedInUser from Settings through UserModule.provideLoggedInUser. SettingsFactory
 * supplies the Settings type, a SharedPreferencesSettings wrapping the default preferences.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import data.Settings;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class LoggedInUserFactory implements Factory<com.jalnevex.leaninstapaper.model.LoggedInUser> {
  private final UserModule module;

  private final Provider<Settings> settingsProvider;

  public LoggedInUserFactory(UserModule module, Provider<Settings> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  public static LoggedInUserFactory create(UserModule module, Provider<Settings> settingsProvider) {
    return new LoggedInUserFactory(module, settingsProvider);
  }

  public static com.jalnevex.leaninstapaper.model.LoggedInUser provideLoggedInUser(UserModule module, Settings settings) {
    // This factory keeps no user between calls: every get() fetches Settings and asks the module
    // again. A null result throws a NullPointerException.
    return checkNotNull(module.provideLoggedInUser(settings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.jalnevex.leaninstapaper.model.LoggedInUser get() {
    return provideLoggedInUser(module, settingsProvider.get());
  }
}
