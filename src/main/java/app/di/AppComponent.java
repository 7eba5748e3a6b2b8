/*
 * Declares the injection entry points for the app's screens, the font dialog and the sync service,
 * with one inject overload per receiving class. AppGraph.createAppComponent returns an instance of
 * this interface for a given UserModule.
 */
package app.di;

import app.options.FontOptionsDialog;
import com.jalnevex.leaninstapaper.ShareActivity;
import com.jalnevex.leaninstapaper.auth.InstapaperLoginActivity;
import com.jalnevex.leaninstapaper.service.NetworkSyncService;
import com.jalnevex.leaninstapaper.auth.PocketLoginActivity;
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity;
import com.jalnevex.leaninstapaper.ui.bookmarkview.BookmarkViewActivity;

public interface AppComponent {

    /**
     * The argument's static type chooses the overload, so callers must pass a reference typed as
     * one of the classes listed here.
     */
    void inject(BookmarksListActivity bookmarksListActivity);

    void inject(PocketLoginActivity pocketLoginActivity);

    void inject(BookmarkViewActivity bookmarkViewActivity);

    void inject(FontOptionsDialog fontOptionsDialog);

    void inject(ShareActivity shareActivity);

    void inject(InstapaperLoginActivity instapaperLoginActivity);

    void inject(NetworkSyncService networkSyncService);
}
