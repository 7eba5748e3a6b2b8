/*
 * Provides the BookmarkFileStore from AppModule2, which creates a new FileBookmarkStore rooted at
 * the application's internal files directory on every get(). Callers therefore do not share one
 * store object.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import app.bookmarks2.BookmarkFileStore;
import dagger.internal.Factory;

public final class FileStoreFactory implements Factory<BookmarkFileStore> {
  private final AppModule2 module;

  public FileStoreFactory(AppModule2 module) {
    this.module = module;
  }

  public static FileStoreFactory create(AppModule2 module) {
    return new FileStoreFactory(module);
  }

  public static BookmarkFileStore provideFileStore(AppModule2 module) {
    return checkNotNull(module.provideFileStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BookmarkFileStore get() {
    return provideFileStore(module);
  }
}
