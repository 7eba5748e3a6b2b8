/*
 * Fetches a user and a consumer on every get() and lets UserModule.provideInstapaperAuthService
 * combine them. CacheProviderFactory produces the consumer type and LoggedInUserFactory the user
 * type.
 */
package app.di;

import com.jalnevex.leaninstapaper.model.LoggedInUser;
import dagger.internal.Factory;
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;
import javax.inject.Provider;

/**
 * Produces the SigningInterceptor value that RetrofitFactory takes as its HTTP client, built from the user and
 * the OkHttpOAuthConsumer value.
 */
public final class SessionFactory implements Factory<SigningInterceptor> {
  private final UserModule module;

  private final Provider<LoggedInUser> userProvider;

  /**
   * Supplies the consumer passed as the second argument; CacheProviderFactory calls the module
   * afresh each time.
   */
  private final Provider<OkHttpOAuthConsumer> cacheProvider;

  public SessionFactory(UserModule module, Provider<LoggedInUser> userProvider,
      Provider<OkHttpOAuthConsumer> cacheProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.cacheProvider = cacheProvider;
  }

  public static SessionFactory create(UserModule module, Provider<LoggedInUser> userProvider,
      Provider<OkHttpOAuthConsumer> cacheProvider) {
    return new SessionFactory(module, userProvider, cacheProvider);
  }

  /**
   * No checkNotNull wraps this call, so a null from the module is returned as is to whoever calls
   * get().
   */
  public static SigningInterceptor provideSession(UserModule module, LoggedInUser user, OkHttpOAuthConsumer cache) {
    return module.provideInstapaperAuthService(user, cache);
  }

  @Override
  public SigningInterceptor get() {
    // The user is fetched before the consumer.
    return provideSession(module, userProvider.get(), cacheProvider.get());
  }
}
