/*
 * Exposes the BookmarksDao taken from the Room database that AppModule2 built in its constructor,
 * so every DAO handed out comes from that one database.
 */
package app.di;

import static dagger.internal.Preconditions.checkNotNull;

import data.BookmarksDao;
import dagger.internal.Factory;

public final class DaoFactory implements Factory<BookmarksDao> {
  private final AppModule2 module;

  public DaoFactory(AppModule2 module) {
    this.module = module;
  }

  public static DaoFactory create(AppModule2 module) {
    return new DaoFactory(module);
  }

  public static BookmarksDao provideDao(AppModule2 module) {
    return checkNotNull(module.provideDao(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BookmarksDao get() {
    return provideDao(module);
  }
}
