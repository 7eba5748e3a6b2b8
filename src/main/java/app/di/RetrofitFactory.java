package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Builds Retrofit from an HTTP client of type t9.c_2, a u8.c0_2.a_2 value and Gson; every get()
 * builds a new one unless the module reuses one.
 */
public final class RetrofitFactory implements Factory<Retrofit> {
  private final UserModule module;

  private final Provider<t9.c_2> okHttpClientProvider;

  private final Provider<u8.c0_2.a_2> configProvider;

  private final Provider<Gson> gsonProvider;

  public RetrofitFactory(UserModule module, Provider<t9.c_2> okHttpClientProvider,
      Provider<u8.c0_2.a_2> configProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
  }

  public static RetrofitFactory create(UserModule module,
      Provider<t9.c_2> okHttpClientProvider, Provider<u8.c0_2.a_2> configProvider,
      Provider<Gson> gsonProvider) {
    return new RetrofitFactory(module, okHttpClientProvider, configProvider, gsonProvider);
  }

  public static Retrofit provideRetrofit(UserModule module, t9.c_2 okHttpClient,
      u8.c0_2.a_2 config, Gson gson) {
    // A null Retrofit is rejected here so that downstream API factories never receive null.
    return checkNotNull(module.provideRetrofit(okHttpClient, config, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(module, okHttpClientProvider.get(), configProvider.get(), gsonProvider.get());
  }
}
