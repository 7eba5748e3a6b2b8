/*
 * Provides the EventLogger from AppModule2.provideServiceProvider, which builds a new EventLogger
 * on every call. Loggers are therefore not shared between consumers through this factory.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.jalnevex.leaninstapaper.MyApplication;
import analytics.EventLogger;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceProviderFactory implements Factory<EventLogger> {
  private final AppModule2 module;

  private final Provider<MyApplication> applicationProvider;

  public ServiceProviderFactory(AppModule2 module, Provider<MyApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static ServiceProviderFactory create(AppModule2 module,
      Provider<MyApplication> applicationProvider) {
    return new ServiceProviderFactory(module, applicationProvider);
  }

  public static EventLogger provideServiceProvider(AppModule2 module,
      MyApplication application) {
    // A null logger from the module would throw a NullPointerException with this message.
    return checkNotNull(module.provideServiceProvider(application), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EventLogger get() {
    // The application provider is still queried on each call, even though the module does not use
    // the application it receives.
    return provideServiceProvider(module, applicationProvider.get());
  }
}
