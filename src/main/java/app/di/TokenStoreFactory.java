/*
 * Provides the SchedulerProvider, which AppModule2 always returns as the single
 * AppSchedulers.INSTANCE, so every get() yields the same object.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import app.base.SchedulerProvider;
import dagger.internal.Factory;

public final class TokenStoreFactory implements Factory<SchedulerProvider> {
  private final AppModule2 module;

  public TokenStoreFactory(AppModule2 module) {
    this.module = module;
  }

  public static TokenStoreFactory create(AppModule2 module) {
    return new TokenStoreFactory(module);
  }

  public static SchedulerProvider provideTokenStore(AppModule2 module) {
    // The null check fails only if AppSchedulers.INSTANCE is null.
    return checkNotNull(module.provideTokenStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SchedulerProvider get() {
    return provideTokenStore(module);
  }
}
