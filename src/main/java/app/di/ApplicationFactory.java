/*
 * Hands out the MyApplication instance that AppModule2 was constructed with, so every get()
 * returns that same object.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.jalnevex.leaninstapaper.MyApplication;
import dagger.internal.Factory;

public final class ApplicationFactory implements Factory<MyApplication> {
  private final AppModule2 module;

  public ApplicationFactory(AppModule2 module) {
    this.module = module;
  }

  public static ApplicationFactory create(AppModule2 module) {
    return new ApplicationFactory(module);
  }

  public static MyApplication provideApplication(AppModule2 module) {
    // checkNotNull raises a NullPointerException with this message if AppModule2 was built with a
    // null application.
    return checkNotNull(module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MyApplication get() {
    return provideApplication(module);
  }
}
