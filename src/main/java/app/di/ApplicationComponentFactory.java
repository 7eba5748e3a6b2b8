/*
 * Supplies a BooleanCallback by asking UserModule.provideSyncService to assemble it from eight
 * dependencies: the Instapaper and Pocket clients, bookmark DAO, file store, settings, logged-in
 * user, Gson and Twitter helper. The constructor only stores providers, and nothing is resolved
 * until get(). get() pulls one value from each provider and passes them through the static
 * provideApplicationComponent. Callers that already hold the instances can call that static method
 * directly and skip the providers.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.jalnevex.leaninstapaper.BooleanCallback;
import app.bookmarks2.BookmarkFileStore;
import data.BookmarksDao;
import data.Settings;
import api.InstapaperClient;
import com.jalnevex.leaninstapaper.model.LoggedInUser;
import pocket.api.PocketClient;
import twitter.expand.TwitterHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ApplicationComponentFactory implements Factory<BooleanCallback> {
  private final UserModule module;

  private final Provider<InstapaperClient> instapaperClientProvider;

  private final Provider<PocketClient> pocketClientProvider;

  private final Provider<BookmarksDao> bookmarksDaoProvider;

  private final Provider<BookmarkFileStore> fileStoreProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<LoggedInUser> userProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<TwitterHelper> twitterHelperProvider;

  /**
   * Stores the providers without calling them, so building this factory creates no clients, DAO or
   * user.
   */
  public ApplicationComponentFactory(UserModule module, Provider<InstapaperClient> instapaperClientProvider,
                                     Provider<PocketClient> pocketClientProvider,
                                     Provider<BookmarksDao> bookmarksDaoProvider,
                                     Provider<BookmarkFileStore> fileStoreProvider,
                                     Provider<Settings> settingsProvider, Provider<LoggedInUser> userProvider,
                                     Provider<Gson> gsonProvider, Provider<TwitterHelper> twitterHelperProvider) {
    this.module = module;
    this.instapaperClientProvider = instapaperClientProvider;
    this.pocketClientProvider = pocketClientProvider;
    this.bookmarksDaoProvider = bookmarksDaoProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.settingsProvider = settingsProvider;
    this.userProvider = userProvider;
    this.gsonProvider = gsonProvider;
    this.twitterHelperProvider = twitterHelperProvider;
  }

  /**
   * Equivalent to the constructor; a static way to build the factory from the module and its eight
   * providers.
   */
  public static ApplicationComponentFactory create(UserModule module, Provider<InstapaperClient> instapaperClientProvider,
                                                   Provider<PocketClient> pocketClientProvider, Provider<BookmarksDao> bookmarksDaoProvider,
                                                   Provider<BookmarkFileStore> fileStoreProvider, Provider<Settings> settingsProvider,
                                                   Provider<LoggedInUser> userProvider, Provider<Gson> gsonProvider,
                                                   Provider<TwitterHelper> twitterHelperProvider) {

    return new ApplicationComponentFactory(module, instapaperClientProvider, pocketClientProvider, bookmarksDaoProvider, fileStoreProvider, settingsProvider, userProvider, gsonProvider, twitterHelperProvider);
  }

  /**
   * The result goes through checkNotNull, so a module that returns null causes a
   * NullPointerException carrying the quoted message instead of handing null to the caller.
   */
  public static BooleanCallback provideApplicationComponent(UserModule module,
                                                            InstapaperClient instapaperClient, PocketClient pocketClient,
                                                            BookmarksDao bookmarksDao, BookmarkFileStore fileStore, Settings settings,
                                                            LoggedInUser user, Gson gson, TwitterHelper twitterHelper) {

    return checkNotNull(module.provideSyncService(instapaperClient, pocketClient, bookmarksDao, fileStore, settings, user, gson, twitterHelper), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BooleanCallback get() {
    // Each provider is queried once per call, in parameter order. Every get() may therefore hand
    // out a new BooleanCallback unless the module or the providers reuse objects.
    return provideApplicationComponent(module, instapaperClientProvider.get(), pocketClientProvider.get(), bookmarksDaoProvider.get(), fileStoreProvider.get(), settingsProvider.get(), userProvider.get(), gsonProvider.get(), twitterHelperProvider.get());
  }
}
