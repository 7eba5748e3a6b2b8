package app.di;

import android.content.SharedPreferences;

import analytics.EventLogger;
import app.bookmarks2.DeviceInfo;
import data.Settings;

/**
 * Graph accessors: the app-wide objects, and an AppComponent for each UserModule.
 */
public interface AppGraph {
    SharedPreferences getPreferences();

    /**
     * Creates a subcomponent scoped to the given UserModule.
     */
    AppComponent createAppComponent(UserModule module);

    Settings getSettings();

    DeviceInfo getDeviceInfo();
    EventLogger getEventLogger();

}
