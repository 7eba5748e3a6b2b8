/*
 * Implements the Room database for the Bookmark, Folder, Highlight and SavedUrl tables.
 * createOpenHelper hands Room a RoomOpenHelper whose delegate creates the tables in a new database
 * and drops them on a destructive migration. The delegate also runs the registered callbacks and,
 * after a migration, checks that each table matches the columns declared here. The identity hash
 * is written into room_master_table when the tables are created, and RoomOpenHelper compares it
 * when the database is opened. clearAllTables empties all four tables, and bookmarkDao builds one
 * BookmarkStore on first use and returns it to every later caller.
 */
package com.jalnevex.leaninstapaper.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import data.BookmarksDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation Room.databaseBuilder looks up by name, in the shape room-compiler writes it:
 * the entities' tables and the SavedUrl table of BookmarkStore, checked against the schema after
 * every migration.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Filled once by bookmarkDao. It is volatile so that a store built on one thread is seen fully
  // by others.
  private volatile BookmarksDao _bookmarksDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 5 is the schema version. Opening a file with another version makes Room migrate, and
    // onValidateSchema then checks the result.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Bookmark is keyed by the bookmarkId it is given, while Folder and Highlight get local
        // AUTOINCREMENT ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Bookmark` (`bookmarkId` INTEGER NOT NULL, `url` TEXT, `title` TEXT, `sourceTitle` TEXT, `author` TEXT, `excerpt` TEXT, `imageUrl` TEXT, `progress` REAL NOT NULL, `progressTimestamp` INTEGER NOT NULL, `folderId` TEXT, `liked` INTEGER NOT NULL, `positionInLiked` INTEGER NOT NULL, `hash` TEXT, `pendingMove` INTEGER NOT NULL, `pendingLike` INTEGER NOT NULL, `state` INTEGER NOT NULL, `timeUpdated` INTEGER NOT NULL, `timeAdded` INTEGER NOT NULL, `sortId` INTEGER NOT NULL, `wordCount` INTEGER NOT NULL, PRIMARY KEY(`bookmarkId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Folder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folderId` TEXT NOT NULL, `title` TEXT, `displayTitle` TEXT, `position` INTEGER NOT NULL, `syncToMobile` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Highlight` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoteId` INTEGER, `text` TEXT, `note` TEXT, `bookmarkId` INTEGER NOT NULL, `time` INTEGER NOT NULL, `position` INTEGER NOT NULL)");
        // Unlike the other keys, SavedUrl.id is not declared NOT NULL, and its validation below
        // expects exactly that.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SavedUrl` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT)");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // The fixed row id 42 keeps room_master_table at a single row, which is replaced rather
        // than added to.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Called when Room rebuilds the database instead of migrating it. All four tables are
        // dropped, and each callback hears of the destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `Bookmark`");
        db.execSQL("DROP TABLE IF EXISTS `Folder`");
        db.execSQL("DROP TABLE IF EXISTS `Highlight`");
        db.execSQL("DROP TABLE IF EXISTS `SavedUrl`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs only for a newly created database, after its tables exist.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database is stored and the invalidation tracker attached before the callbacks run,
        // so a callback can already query the database and have its changes observed.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops full-text-search sync triggers before a migration. None of the tables created here
        // is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each map is sized to its table's column count. A primaryKeyPosition of 1 marks the key
        // column, and 0 marks any other column.
        final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(20);
        _columnsBookmark.put("bookmarkId", column("bookmarkId", "INTEGER", true, 1));
        _columnsBookmark.put("url", column("url", "TEXT", false, 0));
        _columnsBookmark.put("title", column("title", "TEXT", false, 0));
        _columnsBookmark.put("sourceTitle", column("sourceTitle", "TEXT", false, 0));
        _columnsBookmark.put("author", column("author", "TEXT", false, 0));
        _columnsBookmark.put("excerpt", column("excerpt", "TEXT", false, 0));
        _columnsBookmark.put("imageUrl", column("imageUrl", "TEXT", false, 0));
        _columnsBookmark.put("progress", column("progress", "REAL", true, 0));
        _columnsBookmark.put("progressTimestamp", column("progressTimestamp", "INTEGER", true, 0));
        _columnsBookmark.put("folderId", column("folderId", "TEXT", false, 0));
        _columnsBookmark.put("liked", column("liked", "INTEGER", true, 0));
        _columnsBookmark.put("positionInLiked", column("positionInLiked", "INTEGER", true, 0));
        _columnsBookmark.put("hash", column("hash", "TEXT", false, 0));
        _columnsBookmark.put("pendingMove", column("pendingMove", "INTEGER", true, 0));
        _columnsBookmark.put("pendingLike", column("pendingLike", "INTEGER", true, 0));
        _columnsBookmark.put("state", column("state", "INTEGER", true, 0));
        _columnsBookmark.put("timeUpdated", column("timeUpdated", "INTEGER", true, 0));
        _columnsBookmark.put("timeAdded", column("timeAdded", "INTEGER", true, 0));
        _columnsBookmark.put("sortId", column("sortId", "INTEGER", true, 0));
        _columnsBookmark.put("wordCount", column("wordCount", "INTEGER", true, 0));
        // Tables are checked in order and the first mismatch is returned, so a broken Folder table
        // hides any problem in Highlight or SavedUrl.
        final RoomOpenHelper.ValidationResult _bookmark = validate(db, "Bookmark", _columnsBookmark);
        if (!_bookmark.isValid) {
          return _bookmark;
        }
        final HashMap<String, TableInfo.Column> _columnsFolder = new HashMap<String, TableInfo.Column>(6);
        _columnsFolder.put("id", column("id", "INTEGER", true, 1));
        _columnsFolder.put("folderId", column("folderId", "TEXT", true, 0));
        _columnsFolder.put("title", column("title", "TEXT", false, 0));
        _columnsFolder.put("displayTitle", column("displayTitle", "TEXT", false, 0));
        _columnsFolder.put("position", column("position", "INTEGER", true, 0));
        _columnsFolder.put("syncToMobile", column("syncToMobile", "INTEGER", true, 0));
        final RoomOpenHelper.ValidationResult _folder = validate(db, "Folder", _columnsFolder);
        if (!_folder.isValid) {
          return _folder;
        }
        final HashMap<String, TableInfo.Column> _columnsHighlight = new HashMap<String, TableInfo.Column>(7);
        _columnsHighlight.put("id", column("id", "INTEGER", true, 1));
        _columnsHighlight.put("remoteId", column("remoteId", "INTEGER", false, 0));
        _columnsHighlight.put("text", column("text", "TEXT", false, 0));
        _columnsHighlight.put("note", column("note", "TEXT", false, 0));
        _columnsHighlight.put("bookmarkId", column("bookmarkId", "INTEGER", true, 0));
        _columnsHighlight.put("time", column("time", "INTEGER", true, 0));
        _columnsHighlight.put("position", column("position", "INTEGER", true, 0));
        final RoomOpenHelper.ValidationResult _highlight = validate(db, "Highlight", _columnsHighlight);
        if (!_highlight.isValid) {
          return _highlight;
        }
        final HashMap<String, TableInfo.Column> _columnsSavedUrl = new HashMap<String, TableInfo.Column>(2);
        _columnsSavedUrl.put("id", column("id", "INTEGER", false, 1));
        _columnsSavedUrl.put("url", column("url", "TEXT", false, 0));
        return validate(db, "SavedUrl", _columnsSavedUrl);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The open helper comes from the factory in the configuration, so the builder decides which
    // SQLite implementation is used.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  private static final String IDENTITY_HASH = "6f3c5bd1a7e94f0c8e2b4d9a1c7e3f50";

  private static TableInfo.Column column(String name, String type, boolean notNull, int primaryKeyPosition) {
    // Builds an expected column, which TableInfo compares against what the file holds.
    return new TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY);
  }

  private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, String table, HashMap<String, TableInfo.Column> columns) {
    // The expected table declares no foreign keys and no indices.
    final TableInfo _info = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    final TableInfo _existing = TableInfo.read(db, table);
    if (!_info.equals(_existing)) {
      // The message names the table and prints both descriptions, expected first. Room puts this
      // message into the error it raises.
      return new RoomOpenHelper.ValidationResult(false, table + "(" + table + ").\n Expected:\n" + _info + "\n Found:\n" + _existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These four table names are the ones observed for changes. Queries watching any of them are
    // notified after writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Bookmark", "Folder", "Highlight", "SavedUrl");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. The deletes share one transaction, so either all four
    // tables are emptied or none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Bookmark`");
      _db.execSQL("DELETE FROM `Folder`");
      _db.execSQL("DELETE FROM `Highlight`");
      _db.execSQL("DELETE FROM `SavedUrl`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM, which SQLite does not allow inside a transaction, runs only when no outer
      // transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookmarksDao.class, BookmarkStore.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so reaching version 5 relies on migrations given to the
    // Room builder or on a destructive rebuild.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public BookmarksDao bookmarkDao() {
    // The volatile field lets the fast path skip the lock once it is set. The second check under
    // the lock keeps two threads from each creating a BookmarkStore.
    if (_bookmarksDao != null) {
      return _bookmarksDao;
    } else {
      synchronized (this) {
        if (_bookmarksDao == null) {
          _bookmarksDao = new BookmarkStore(this);
        }
        return _bookmarksDao;
      }
    }
  }
}
