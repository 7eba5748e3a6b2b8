/*
 * Produces the PocketClient by handing a Retrofit and the LoggedInUser to
 * UserModule.providePocketAuth. RetrofitFactory and LoggedInUserFactory produce those input types.
 */
package app.di;

import com.jalnevex.leaninstapaper.model.LoggedInUser;
import pocket.api.PocketClient;
import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class UserDataFactory implements Factory<PocketClient> {
  private final UserModule module;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<LoggedInUser> userProvider;

  public UserDataFactory(UserModule module, Provider<Retrofit> retrofitProvider,
      Provider<LoggedInUser> userProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.userProvider = userProvider;
  }

  public static UserDataFactory create(UserModule module, Provider<Retrofit> retrofitProvider,
      Provider<LoggedInUser> userProvider) {
    return new UserDataFactory(module, retrofitProvider, userProvider);
  }

  public static PocketClient provideUserData(UserModule module, Retrofit retrofit,
      LoggedInUser user) {
    // There is no checkNotNull here, so a null from the module is returned unchanged to the caller
    // of get().
    return module.providePocketAuth(retrofit, user);
  }

  @Override
  public PocketClient get() {
    // Retrofit is fetched before the user; through RetrofitFactory, that may build a new Retrofit
    // per call.
    return provideUserData(module, retrofitProvider.get(), userProvider.get());
  }
}
