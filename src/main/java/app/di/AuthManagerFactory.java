/*
 * Produces a LoginPresenter by passing a PocketApi and the Settings to
 * AppModule.provideAuthManager. AuthServiceFactory and SettingsFactory in this package produce
 * values of these two input types. Both are pulled only when get() runs.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.jalnevex.leaninstapaper.auth.PocketApi;
import data.Settings;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AuthManagerFactory implements Factory<com.jalnevex.leaninstapaper.auth.LoginPresenter> {
  private final AppModule module;

  private final Provider<PocketApi> pocketApiProvider;

  private final Provider<Settings> settingsProvider;

  public AuthManagerFactory(AppModule module, Provider<PocketApi> pocketApiProvider,
      Provider<Settings> settingsProvider) {
    this.module = module;
    this.pocketApiProvider = pocketApiProvider;
    this.settingsProvider = settingsProvider;
  }

  public static AuthManagerFactory create(AppModule module, Provider<PocketApi> pocketApiProvider,
      Provider<Settings> settingsProvider) {
    return new AuthManagerFactory(module, pocketApiProvider, settingsProvider);
  }

  /**
   * Static form for callers that already hold both inputs; a null result from the module becomes a
   * NullPointerException with the quoted message.
   */
  public static com.jalnevex.leaninstapaper.auth.LoginPresenter provideAuthManager(AppModule module, PocketApi pocketApi,
      Settings settings) {
    return checkNotNull(module.provideAuthManager(pocketApi, settings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.jalnevex.leaninstapaper.auth.LoginPresenter get() {
    // PocketApi is fetched before Settings on every call, and each call asks the module for a new
    // presenter.
    return provideAuthManager(module, pocketApiProvider.get(), settingsProvider.get());
  }
}
