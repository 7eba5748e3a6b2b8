package app.di;

import com.jalnevex.leaninstapaper.model.LoggedInUser;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Produces the t9.c_2 value that RetrofitFactory takes as its HTTP client, built from the user and
 * the t9.a_2 value.
 */
public final class SessionFactory implements Factory<t9.c_2> {
  private final UserModule module;

  private final Provider<LoggedInUser> userProvider;

  private final Provider<t9.a_2> cacheProvider;

  public SessionFactory(UserModule module, Provider<LoggedInUser> userProvider,
      Provider<t9.a_2> cacheProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.cacheProvider = cacheProvider;
  }

  public static SessionFactory create(UserModule module, Provider<LoggedInUser> userProvider,
      Provider<t9.a_2> cacheProvider) {
    return new SessionFactory(module, userProvider, cacheProvider);
  }

  public static t9.c_2 provideSession(UserModule module, LoggedInUser user, t9.a_2 cache) {
    // No null check here, so a null from the module passes through to RetrofitFactory.
    return module.provideInstapaperAuthService(user, cache);
  }

  @Override
  public t9.c_2 get() {
    return provideSession(module, userProvider.get(), cacheProvider.get());
  }
}
