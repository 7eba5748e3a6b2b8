/*
 * Wires the app's objects by hand. The constructor turns AppModule2 into providers for the objects
 * the whole app uses. Each call to createAppComponent builds an AppComponentImpl whose providers
 * combine a UserModule with those app-wide providers. Screens, a dialog and the sync service
 * receive their dependencies through the inject methods, which assign fields directly. A provider
 * reads the providers it depends on only when its own get is called, so objects are built on
 * demand. Within a component, the BookmarkPresenter provider is wrapped in DoubleCheck so that it
 * builds its presenter once.
 */
package app.di;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalnevex.leaninstapaper.BooleanCallback;
import com.jalnevex.leaninstapaper.MyApplication;
import com.jalnevex.leaninstapaper.ShareActivity;
import com.jalnevex.leaninstapaper.auth.InstapaperLoginActivity;
import com.jalnevex.leaninstapaper.auth.LoginLauncher;
import com.jalnevex.leaninstapaper.auth.LoginPresenter;
import com.jalnevex.leaninstapaper.auth.PocketApi;
import com.jalnevex.leaninstapaper.auth.PocketLoginActivity;
import com.jalnevex.leaninstapaper.model.LoggedInUser;
import com.jalnevex.leaninstapaper.service.NetworkSyncService;
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity;
import com.jalnevex.leaninstapaper.ui.bookmarkview.BookmarkViewActivity;

import analytics.EventLogger;
import api.InstapaperClient;
import app.base.SchedulerProvider;
import app.bookmarks.BookmarkListPresenter;
import app.bookmarks2.BookmarkFileStore;
import app.bookmarks2.DeviceInfo;
import app.bookmarks2.RatingPrompt;
import app.options.BookmarkPresenter;
import app.options.FontOptionsDialog;
import dagger.internal.DoubleCheck;
import data.BookmarksDao;
import data.Settings;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import pocket.api.PocketClient;
import retrofit2.Retrofit;
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;
import twitter.expand.TwitterHelper;

/**
 * The app graph, written in the shape Dagger generates: AppModule2's factories for what the whole
 * app shares, and one AppComponent for each UserModule.
 */
public final class DaggerAppGraph implements AppGraph {
  private final Provider<MyApplication> applicationProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<BookmarksDao> daoProvider;

  private final Provider<BookmarkFileStore> fileStoreProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<EventLogger> eventLoggerProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<RatingPrompt> ratingPromptProvider;

  /**
   * Each factory takes providers created before it, so these assignments must stay in this order.
   * In Java, reading a final field before it is assigned is a definite-assignment error.
   * RatingPrompt, for example, needs the application, settings, device info and event logger
   * providers to be set first.
   */
  public DaggerAppGraph(AppModule2 module) {
    this.applicationProvider = ApplicationFactory.create(module);
    this.sharedPreferencesProvider = SharedPreferencesFactory.create(module, applicationProvider);
    this.settingsProvider = SettingsFactory.create(module, sharedPreferencesProvider);
    this.daoProvider = DaoFactory.create(module);
    this.fileStoreProvider = FileStoreFactory.create(module);
    this.deviceInfoProvider = FileManagerFactory.create(module, applicationProvider);
    this.eventLoggerProvider = ServiceProviderFactory.create(module, applicationProvider);
    this.schedulerProvider = TokenStoreFactory.create(module);
    this.ratingPromptProvider = SyncManagerFactory.create(module, applicationProvider, settingsProvider, deviceInfoProvider, eventLoggerProvider);
  }

  @Override
  public SharedPreferences getPreferences() {
    return sharedPreferencesProvider.get();
  }

  @Override
  public AppComponent createAppComponent(UserModule module) {
    return new AppComponentImpl(this, module);
  }

  @Override
  public Settings getSettings() {
    return settingsProvider.get();
  }

  @Override
  public DeviceInfo getDeviceInfo() {
    return deviceInfoProvider.get();
  }

  @Override
  public EventLogger getEventLogger() {
    return eventLoggerProvider.get();
  }

  /**
   * One signed-in session: the user, the service's clients and the presenters. The reader and its
   * font options dialog share one BookmarkPresenter.
   */
  private static final class AppComponentImpl implements AppComponent {
    private final DaggerAppGraph graph;

    /**
     * These fields hold the providers that the inject methods use. Providers needed only while
     * wiring stay local to the constructor.
     */
    private final Provider<LoggedInUser> userProvider;

    private final Provider<Gson> gsonProvider;

    private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

    private final Provider<Retrofit> retrofitProvider;

    private final Provider<InstapaperClient> instapaperClientProvider;

    private final Provider<BooleanCallback> syncServiceProvider;

    private final Provider<BookmarkListPresenter> bookmarkListPresenterProvider;

    private final Provider<BookmarkPresenter> bookmarkPresenterProvider;

    private final Provider<LoginPresenter> loginPresenterProvider;

    AppComponentImpl(DaggerAppGraph graph, UserModule module) {
      this.graph = graph;
      // The AppModule is created here, one per component, and is used only by the presenter
      // factories.
      AppModule appModule = new AppModule();
      this.userProvider = LoggedInUserFactory.create(module, graph.settingsProvider);
      // Method references call the module on every get, so each get yields a new Gson and a new
      // OkHttpClient.Builder. The Twitter helper therefore never sees the signing interceptor that
      // provideRetrofit adds to its own builder.
      this.gsonProvider = module::provideGson;
      this.okHttpClientBuilderProvider = module::provideOkHttpClientBuilder;
      Provider<OkHttpOAuthConsumer> consumerProvider = CacheProviderFactory.create(module);
      Provider<SigningInterceptor> signingInterceptorProvider = SessionFactory.create(module, userProvider, consumerProvider);
      this.retrofitProvider = RetrofitFactory.create(module, signingInterceptorProvider, okHttpClientBuilderProvider, gsonProvider);
      // Each get builds a new InstapaperClient over the Retrofit instance that retrofitProvider
      // returns at that moment.
      this.instapaperClientProvider = () -> module.provideInstapaperClient(retrofitProvider.get(), gsonProvider.get());
      Provider<PocketClient> pocketClientProvider = UserDataFactory.create(module, retrofitProvider, userProvider);
      Provider<TwitterHelper> twitterHelperProvider = () -> module.provideTwitterHelper(okHttpClientBuilderProvider.get(), graph.eventLoggerProvider.get());
      this.syncServiceProvider = ApplicationComponentFactory.create(module, instapaperClientProvider, pocketClientProvider, graph.daoProvider, graph.fileStoreProvider, graph.settingsProvider, userProvider, gsonProvider, twitterHelperProvider);
      this.bookmarkListPresenterProvider = RepositoryFactory.create(appModule, graph.daoProvider, graph.settingsProvider, graph.eventLoggerProvider, graph.schedulerProvider, userProvider, graph.ratingPromptProvider, graph.deviceInfoProvider, instapaperClientProvider);
      // DoubleCheck keeps the first presenter it builds and returns it on later gets.
      // BookmarkViewActivity and FontOptionsDialog are injected from the same component and so end
      // up with this one instance.
      this.bookmarkPresenterProvider = DoubleCheck.provider(SyncServiceFactory.create(appModule, graph.daoProvider, userProvider, graph.eventLoggerProvider, graph.schedulerProvider, graph.fileStoreProvider, graph.settingsProvider));
      Provider<PocketApi> pocketApiProvider = AuthServiceFactory.create(module, retrofitProvider);
      this.loginPresenterProvider = AuthManagerFactory.create(appModule, pocketApiProvider, graph.settingsProvider);
    }

    @Override
    public void inject(BookmarksListActivity bookmarksListActivity) {
      // Each inject assigns fields straight from the providers. A new LoginLauncher is created for
      // every injection.
      bookmarksListActivity.presenter = bookmarkListPresenterProvider.get();
      bookmarksListActivity.authenticationRouter = new LoginLauncher();
    }

    @Override
    public void inject(PocketLoginActivity pocketLoginActivity) {
      pocketLoginActivity.presenter = loginPresenterProvider.get();
    }

    @Override
    public void inject(BookmarkViewActivity bookmarkViewActivity) {
      bookmarkViewActivity.presenter = bookmarkPresenterProvider.get();
      bookmarkViewActivity.user = userProvider.get();
      bookmarkViewActivity.authenticationRouter = new LoginLauncher();
    }

    @Override
    public void inject(FontOptionsDialog fontOptionsDialog) {
      fontOptionsDialog.presenter = bookmarkPresenterProvider.get();
    }

    @Override
    public void inject(ShareActivity shareActivity) {
      // The share screen gets only app-wide objects, so it needs nothing from the signed-in user.
      shareActivity.bookmarkDao = graph.daoProvider.get();
      shareActivity.scheduler = graph.schedulerProvider.get();
      shareActivity.analytics = graph.eventLoggerProvider.get();
    }

    @Override
    public void inject(InstapaperLoginActivity instapaperLoginActivity) {
      instapaperLoginActivity.instapaperClient = instapaperClientProvider.get();
      instapaperLoginActivity.settings = graph.settingsProvider.get();
      instapaperLoginActivity.scheduler = graph.schedulerProvider.get();
    }

    @Override
    public void inject(NetworkSyncService networkSyncService) {
      networkSyncService.syncCallback = syncServiceProvider.get();
    }
  }
}
