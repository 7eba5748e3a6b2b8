/*
 * Builds and hands out the app-wide objects that the factories in this package wrap: a Room
 * database, its DAO, the file store, preferences, settings, device info, rating prompt, event
 * logger and scheduler provider. The database and application are held in fields and reused across
 * calls. provideFileStore, provideFileManager, provideSyncManager, provideServiceProvider and
 * provideSettings construct a new object on each call. The provider methods are package-private,
 * so the factories in app.di are their callers.
 */
package app.di;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.room.Room;

import com.jalnevex.leaninstapaper.MyApplication;
import analytics.EventLogger;
import app.base.AppSchedulers;
import app.base.SchedulerProvider;
import app.bookmarks2.BookmarkFileStore;
import app.bookmarks2.DeviceInfo;
import app.bookmarks2.FileBookmarkStore;
import app.bookmarks2.RatingPrompt;
import com.jalnevex.leaninstapaper.data.AppDatabase;
import data.BookmarksDao;
import data.Settings;
import data.SharedPreferencesSettings;

public class AppModule2 {

    private MyApplication application;
    private AppDatabase database;

    public AppModule2(MyApplication application) {
        this.application = application;
        // The file is named "database". Room chains registered migrations, so a database at
        // version 2 opened by a build at version 5 runs 2 to 3, then 3 to 4, then 4 to 5 in turn.
        this.database = Room.databaseBuilder(this.application, AppDatabase.class, "database")
                .addMigrations(AppDatabase.getMigration1To2())
                .addMigrations(AppDatabase.getMigration2To3())
                .addMigrations(AppDatabase.getMigration3To4())
                .addMigrations(AppDatabase.getMigration4To5())
                .build();
    }

    MyApplication getApplication() {
        return this.application;
    }

    BookmarksDao provideDao() {
        return this.database.bookmarkDao();
    }

    BookmarkFileStore provideFileStore() {
        return new FileBookmarkStore(this.application.getFilesDir());
    }

    /**
     * Builds a new DeviceInfo from the application argument, not from the stored field.
     */
    DeviceInfo provideFileManager(MyApplication application) {
        return new DeviceInfo(application);
    }

    RatingPrompt provideSyncManager(MyApplication application, Settings settings, DeviceInfo deviceInfo,
                                    EventLogger eventLogger) {

        return new RatingPrompt(application, settings, deviceInfo, eventLogger);
    }

    SchedulerProvider provideTokenStore() {

        return AppSchedulers.INSTANCE;
    }

    /**
     * The application argument is not used; each call returns a fresh EventLogger.
     */
    EventLogger provideServiceProvider(MyApplication application) {
        return new EventLogger();
    }

    Settings provideSettings(SharedPreferences sharedPreferences) {
        return new SharedPreferencesSettings(sharedPreferences);
    }

    SharedPreferences provideSharedPreferences(MyApplication application) {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

}
