/*
 * Turns a Retrofit instance into a PocketApi through UserModule.provideAuthService.
 * RetrofitFactory in this package produces the Retrofit type it asks for, and AuthManagerFactory
 * takes PocketApi as input.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.jalnevex.leaninstapaper.auth.PocketApi;
import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class AuthServiceFactory implements Factory<PocketApi> {
  private final UserModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AuthServiceFactory(UserModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  public static AuthServiceFactory create(UserModule module, Provider<Retrofit> retrofitProvider) {
    return new AuthServiceFactory(module, retrofitProvider);
  }

  public static PocketApi provideAuthService(UserModule module, Retrofit retrofit) {
    // A null PocketApi from the module is rejected with a NullPointerException carrying this
    // message.
    return checkNotNull(module.provideAuthService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PocketApi get() {
    return provideAuthService(module, retrofitProvider.get());
  }
}
