/*
 * Asks for the SigningInterceptor type that SessionFactory produces. AuthServiceFactory and
 * UserDataFactory turn the Retrofit it returns into PocketApi and PocketClient. The three inputs
 * are pulled only inside get(), and UserModule.provideRetrofit does the building.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.google.gson.Gson;
import dagger.internal.Factory;
import okhttp3.OkHttpClient;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Builds Retrofit from an HTTP client of type SigningInterceptor, a OkHttpClient.Builder value and Gson; every get()
 * builds a new one unless the module reuses one.
 */
public final class RetrofitFactory implements Factory<Retrofit> {
  private final UserModule module;

  /**
   * Its value goes in as the first argument of UserModule.provideRetrofit.
   */
  private final Provider<SigningInterceptor> okHttpClientProvider;

  private final Provider<OkHttpClient.Builder> configProvider;

  private final Provider<Gson> gsonProvider;

  public RetrofitFactory(UserModule module, Provider<SigningInterceptor> okHttpClientProvider,
      Provider<OkHttpClient.Builder> configProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
  }

  public static RetrofitFactory create(UserModule module,
      Provider<SigningInterceptor> okHttpClientProvider, Provider<OkHttpClient.Builder> configProvider,
      Provider<Gson> gsonProvider) {
    return new RetrofitFactory(module, okHttpClientProvider, configProvider, gsonProvider);
  }

  public static Retrofit provideRetrofit(UserModule module, SigningInterceptor okHttpClient,
      OkHttpClient.Builder config, Gson gson) {
    // Unlike SessionFactory's result, a null Retrofit is rejected here with a NullPointerException
    // carrying this message.
    return checkNotNull(module.provideRetrofit(okHttpClient, config, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Retrofit get() {
    // The SigningInterceptor is fetched first, then the builder, then Gson.
    return provideRetrofit(module, okHttpClientProvider.get(), configProvider.get(), gsonProvider.get());
  }
}
