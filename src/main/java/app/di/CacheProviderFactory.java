package app.di;

import dagger.internal.Factory;
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;

/**
 * Factory for the OkHttpOAuthConsumer binding; each get() calls the module again, so nothing here caches the
 * result between calls.
 */
public final class CacheProviderFactory implements Factory<OkHttpOAuthConsumer> {
  private final UserModule module;

  public CacheProviderFactory(UserModule module) {
    this.module = module;
  }

  public static CacheProviderFactory create(UserModule module) {
    return new CacheProviderFactory(module);
  }

  public static OkHttpOAuthConsumer provideCache(UserModule module) {
    // No null check is applied here, unlike most factories in this package, so a null from the
    // module is passed through.
    return module.provideInstapaperAuth();
  }

  @Override
  public OkHttpOAuthConsumer get() {
    return provideCache(module);
  }
}
