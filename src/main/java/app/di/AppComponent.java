package app.di;

import app.options.FontOptionsDialog;
import com.jalnevex.leaninstapaper.auth.PocketLoginActivity;
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity;
import com.jalnevex.leaninstapaper.ui.bookmarkview.BookmarkViewActivity;

/**
 * Injection entry points; each method fills the injectable fields of the given activity or dialog.
 */
public interface AppComponent {

    void injectBookmarksList(BookmarksListActivity bookmarksListActivity);

    void injectPocketLogin(PocketLoginActivity pocketLoginActivity);

    void injectBookmarkView(BookmarkViewActivity bookmarkViewActivity);

    /**
     * The name differs from the others, but it still injects a FontOptionsDialog like any other
     * entry point.
     */
    void injectTarget(FontOptionsDialog fontOptionsDialog);
}
