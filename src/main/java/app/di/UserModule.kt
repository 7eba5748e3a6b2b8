/*
 * Supplies the objects of a signed-in session: the user read from the stored settings, the OAuth
 * signing for Instapaper, the Retrofit instances and the clients built on them, and the syncer for
 * the service. Each choice between the two services goes through MyApplication.isInstapaper, which
 * reads a flag from the manifest meta-data. Base addresses are read from the settings passed to
 * the constructor. The user is read from the Settings passed in as an argument.
 */
package app.di

import analytics.EventLogger
import api.InstapaperApi
import api.InstapaperClient
import app.bookmarks2.BookmarkFileStore
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalnevex.leaninstapaper.BookmarkSyncer
import com.jalnevex.leaninstapaper.BooleanCallback
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.auth.CONSUMER_KEY
import com.jalnevex.leaninstapaper.auth.PocketApi
import com.jalnevex.leaninstapaper.model.InstapaperUser
import com.jalnevex.leaninstapaper.model.LoggedInUser
import com.jalnevex.leaninstapaper.model.PocketUser
import data.BookmarksDao
import data.Settings
import okhttp3.OkHttpClient
import pocket.api.PocketClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer
import se.akerfeldt.okhttp.signpost.SigningInterceptor
import twitter.expand.TwitterHelper
import twitter.expand.TwitterStatusApi

/**
 * What a signed-in session needs: the user from the settings and the clients of the service the
 * app is built for. Base addresses come from the settings, with the real services as defaults.
 */
class UserModule(private val settings: Settings) {

    /**
     * A key not yet stored gives null, so before login the user carries a null name and token. The
     * Pocket user has no secret.
     */
    fun provideLoggedInUser(settings: Settings): LoggedInUser =
        if (MyApplication.isInstapaper()) {
            InstapaperUser(settings.getStringOrNull(KEY_USERNAME), settings.getStringOrNull(KEY_ACCESS_TOKEN),
                settings.getStringOrNull(KEY_TOKEN_SECRET))
        } else {
            PocketUser(settings.getStringOrNull(KEY_USERNAME), settings.getStringOrNull(KEY_ACCESS_TOKEN))
        }

    fun provideInstapaperAuth() = OkHttpOAuthConsumer(INSTAPAPER_CONSUMER_KEY, INSTAPAPER_CONSUMER_SECRET)

    /** Signs with the consumer alone until the user has a token (the xAuth request itself). */
    fun provideInstapaperAuthService(user: LoggedInUser, consumer: OkHttpOAuthConsumer): SigningInterceptor {
        // The consumer is changed in place, and the interceptor signs with that consumer, so
        // requests then carry the user's token and secret.
        if (user is InstapaperUser && user.isLoggedIn) {
            consumer.setTokenWithSecret(user.token, user.tokenSecret)
        }
        return SigningInterceptor(consumer)
    }

    fun provideOkHttpClientBuilder() = OkHttpClient.Builder()

    /** The services' JSON names its fields in snake case. */
    fun provideGson(): Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    /**
     * The signing interceptor is added only for Instapaper, so Pocket requests leave unsigned.
     * Retrofit rejects a base URL whose path does not end in a slash, so a stored override must
     * end with '/'.
     */
    fun provideRetrofit(signingInterceptor: SigningInterceptor, builder: OkHttpClient.Builder, gson: Gson): Retrofit {
        val baseUrl = if (MyApplication.isInstapaper()) {
            builder.addInterceptor(signingInterceptor)
            settings.getStringOrDefault(INSTAPAPER_URL_SETTING, "https://www.instapaper.com/")
        } else {
            settings.getStringOrDefault(POCKET_URL_SETTING, "https://getpocket.com/")
        }
        // Retrofit asks the converters in the order they were added. The scalars converter takes
        // String answers such as the xAuth token, and Gson, with snake-case names, handles the
        // other types.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }

    fun provideAuthService(retrofit: Retrofit): PocketApi = retrofit.create(PocketApi::class.java)

    fun providePocketAuth(retrofit: Retrofit, user: LoggedInUser) =
        PocketClient(retrofit.create(pocket.api.PocketApi::class.java), (user as? PocketUser)?.accessToken ?: "", CONSUMER_KEY)

    fun provideInstapaperClient(retrofit: Retrofit, gson: Gson) = InstapaperClient(retrofit.create(InstapaperApi::class.java), gson)

    fun provideTwitterHelper(builder: OkHttpClient.Builder, analytics: EventLogger): TwitterHelper {
        // A separate Retrofit with its own fresh builder and only the scalars converter, so these
        // requests go unsigned.
        val retrofit = Retrofit.Builder()
            .baseUrl(settings.getStringOrDefault(TWITTER_URL_SETTING, "https://api.twitter.com/1.1/"))
            .client(builder.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
        return TwitterHelper(retrofit.create(TwitterStatusApi::class.java), analytics)
    }

    /** The syncer of the service the app is built for. */
    fun provideSyncService(instapaperClient: InstapaperClient, pocketClient: PocketClient, bookmarksDao: BookmarksDao,
                           fileStore: BookmarkFileStore, settings: Settings, user: LoggedInUser, gson: Gson,
                           twitterHelper: TwitterHelper): BooleanCallback =
        if (MyApplication.isInstapaper()) {
            BookmarkSyncer(instapaperClient, bookmarksDao, fileStore, settings, user, twitterHelper)
        } else {
            app.bookmarks2.BookmarkSyncer(pocketClient, bookmarksDao, fileStore, settings, user, gson, twitterHelper)
        }

    companion object {
        /**
         * The login screen writes these keys. Renaming one leaves any value stored under the old
         * name unread.
         */
        const val KEY_USERNAME = "username"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_TOKEN_SECRET = "token_secret"
        const val INSTAPAPER_URL_SETTING = "instapaper_base_url"
        const val POCKET_URL_SETTING = "pocket_base_url"
        const val TWITTER_URL_SETTING = "twitter_base_url"
        private const val INSTAPAPER_CONSUMER_KEY = "YOUR_CONSUMER_KEY"
        private const val INSTAPAPER_CONSUMER_SECRET = "YOUR_CONSUMER_SECRET"
    }
}
