package app.di;

import android.content.SharedPreferences;

import analytics.EventLogger;
import app.bookmarks2.DeviceInfo;
import data.Settings;

/**
 * Graph accessors; the getter names do not match the returned types.
 */
public interface AppGraph {
    SharedPreferences getPreferences();

    /**
     * Creates a subcomponent scoped to the given UserModule.
     */
    AppComponent getSessionHolder(UserModule module);

    Settings getSettings();

    DeviceInfo getFileManager();
    EventLogger getServiceProvider();

}
