package app.di;

import dagger.internal.Factory;

/**
 * Factory for the t9.a_2 binding; each get() calls the module again, so nothing here caches the
 * result between calls.
 */
public final class CacheProviderFactory implements Factory<t9.a_2> {
  private final UserModule module;

  public CacheProviderFactory(UserModule module) {
    this.module = module;
  }

  public static CacheProviderFactory create(UserModule module) {
    return new CacheProviderFactory(module);
  }

  public static t9.a_2 provideCache(UserModule module) {
    // No null check is applied here, unlike most factories in this package, so a null from the
    // module is passed through.
    return module.provideInstapaperAuth();
  }

  @Override
  public t9.a_2 get() {
    return provideCache(module);
  }
}
