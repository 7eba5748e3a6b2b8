/*
 * Implements BookmarksDao on a Room database, mapping Bookmark, Folder, Highlight and SavedUrl
 * objects to and from SQLite tables of the same names. The constructor builds reusable insert
 * adapters, delete adapters and shared statements once, and the write methods reuse them. Each
 * write method wraps its statement in a begin, mark-successful, end transaction bracket, so a
 * failure part way through rolls back the whole call. Blocking reads acquire a pooled query, walk
 * a Cursor column by column into entity objects, and release both in a finally block. The observe
 * methods put the same kind of query into a Callable for RxJava; for the Flowables, Room runs that
 * Callable again whenever the watched table changes.
 */
package com.jalnevex.leaninstapaper.data;

import io.reactivex.Maybe;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RxRoom;

import com.jalnevex.leaninstapaper.model.Bookmark;
import com.jalnevex.leaninstapaper.model.Folder;
import com.jalnevex.leaninstapaper.model.Highlight;
import com.jalnevex.leaninstapaper.model.SavedUrl;

import data.BookmarksDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * One instance serves every caller of BookmarksDao. All database access goes through __db, and the
 * adapters and shared statements in the fields below are reused across calls instead of being
 * rebuilt.
 */
@SuppressWarnings("unchecked")
public final class BookmarkStore implements BookmarksDao {
  /**
   * The database that every adapter, statement, transaction and query in this class runs against.
   * The constructor hands it to each adapter and shared statement.
   */
  private final RoomDatabase __db;

  /**
   * Writes one Bookmark row per entity with INSERT OR REPLACE, binding all 20 columns. It is used
   * by insertBookmarks.
   */
  private final EntityInsertionAdapter<Bookmark> __insertionAdapterOfBookmark;

  /**
   * Insert adapter for insertFolders. Its SQL wraps the id in nullif, so an id of 0 is never
   * written as a key value.
   */
  private final EntityInsertionAdapter<Folder> __insertionAdapterOfFolder;

  /**
   * Insert adapter shared by insertHighlights and updateHighlights, so both paths write the same
   * seven columns in the same order.
   */
  private final EntityInsertionAdapter<Highlight> __insertionAdapterOfHighlight;

  /**
   * Insert adapter for insertSavedUrl. It binds the nullable id and the url.
   */
  private final EntityInsertionAdapter<SavedUrl> __insertionAdapterOfSavedUrl;

  /**
   * Deletes Folder rows by id alone. The other Folder fields are not bound and play no part in
   * matching.
   */
  private final EntityDeletionOrUpdateAdapter<Folder> __deletionAdapterOfFolder;

  /**
   * Deletes Highlight rows by their local id, not by remoteId. updateHighlights does its own
   * matching by remoteId with a separate statement.
   */
  private final EntityDeletionOrUpdateAdapter<Highlight> __deletionAdapterOfHighlight;

  /**
   * Shared one-argument delete for a single SavedUrl. It is acquired and released around each
   * deleteSavedUrl call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSavedUrl;

  /**
   * Shared statement with no arguments that empties the SavedUrl table. It is acquired and
   * released around each clearSavedUrls call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearSavedUrls;

  /**
   * Shared statement with no arguments that empties the Bookmark table, used the same way by
   * clearBookmarks.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearBookmarks;

  /**
   * Builds every adapter and shared statement up front and writes nothing to the database itself.
   * Each object supplies its SQL through createQuery, and each adapter also has a bind method that
   * fills the placeholders from one entity.
   */
  public BookmarkStore(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final Bookmark value) {
        // Placeholders are filled by 1-based position, and each index must match the column at the
        // same position in the createQuery list: 1 is bookmarkId, 2 is url, and so on up to 20 for
        // wordCount. Moving a column in one place but not the other stores values in the wrong
        // column.
        statement.bindLong(1, value.getBookmarkId());
        // Every nullable String follows this branch: null binds SQL NULL, otherwise the text is
        // bound. A null title therefore reads back as null in getBookmarks, not as an empty
        // string.
        if (value.getUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getUrl());
        }
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getSourceTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getSourceTitle());
        }
        if (value.getAuthor() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAuthor());
        }
        if (value.getExcerpt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getExcerpt());
        }
        if (value.getImageUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getImageUrl());
        }
        // progress is bound as a double, but the query methods read it back with getFloat, so
        // callers get the value at float precision.
        statement.bindDouble(8, value.getProgress());
        statement.bindLong(9, value.getProgressTimestamp());
        if (value.getFolderId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getFolderId());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. Because of this,
        // every liked row written here holds exactly 1, which the liked = 1 test in
        // observeLikedBookmarks matches.
        _tmp = value.getLiked() ? 1 : 0;
        statement.bindLong(11, _tmp);
        statement.bindLong(12, value.getPositionInLiked());
        if (value.getHash() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getHash());
        }
        final int _tmp_1;
        _tmp_1 = value.getPendingMove() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getPendingLike() ? 1 : 0;
        statement.bindLong(15, _tmp_2);
        // These values are bound with no null branch. The read side likewise reads them into
        // primitive int and long locals.
        statement.bindLong(16, value.getState());
        statement.bindLong(17, value.getTimeUpdated());
        statement.bindLong(18, value.getTimeAdded());
        statement.bindLong(19, value.getSortId());
        statement.bindLong(20, value.getWordCount());
      }

      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with a stored row on a unique or primary key
        // replaces that row instead of failing. Inserting a bookmark whose key is already stored
        // therefore acts as an update. bookmarkId is bound as it is, with no nullif, so 0 is
        // stored as 0.
        return "INSERT OR REPLACE INTO `Bookmark` (`bookmarkId`,`url`,`title`,`sourceTitle`,`author`,`excerpt`,`imageUrl`,`progress`,`progressTimestamp`,`folderId`,`liked`,`positionInLiked`,`hash`,`pendingMove`,`pendingLike`,`state`,`timeUpdated`,`timeAdded`,`sortId`,`wordCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfFolder = new EntityInsertionAdapter<Folder>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final Folder value) {
        // The Folder id is bound as a long even when it is 0. The nullif(?, 0) in createQuery then
        // turns that 0 into NULL.
        statement.bindLong(1, value.getId());
        if (value.getFolderId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFolderId());
        }
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getDisplayTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDisplayTitle());
        }
        statement.bindLong(5, value.getPosition());
        statement.bindLong(6, value.getSyncToMobile());
      }

      @Override
      public String createQuery() {
        // Because of nullif, a Folder built with id 0 inserts NULL for id, and SQLite supplies the
        // key if id is an auto-assigned integer key. A nonzero id, say 7, is kept, and OR REPLACE
        // then overwrites any folder stored under 7.
        return "INSERT OR REPLACE INTO `Folder` (`id`,`folderId`,`title`,`displayTitle`,`position`,`syncToMobile`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfHighlight = new EntityInsertionAdapter<Highlight>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final Highlight value) {
        // The local id uses the same nullif(?, 0) scheme as Folder. remoteId is a nullable Integer
        // and binds NULL when absent; updateHighlights matches stored rows only for highlights
        // that have a remoteId.
        statement.bindLong(1, value.getId());
        if (value.getRemoteId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getRemoteId());
        }
        if (value.getText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getText());
        }
        if (value.getNote() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getNote());
        }
        statement.bindLong(5, value.getBookmarkId());
        statement.bindLong(6, value.getTime());
        statement.bindLong(7, value.getPosition());
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Highlight` (`id`,`remoteId`,`text`,`note`,`bookmarkId`,`time`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfSavedUrl = new EntityInsertionAdapter<SavedUrl>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final SavedUrl value) {
        // The SavedUrl id is a nullable Integer bound without nullif. Unlike Folder and Highlight,
        // an id of 0 is written as 0, while a null id binds NULL.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getUrl());
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE again: saving a url under an id that is already stored replaces that row
        // instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `SavedUrl` (`id`,`url`) VALUES (?,?)";
      }
    };
    // The bookmark deletion adapter is created but never kept.
    new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final Bookmark value) {
        statement.bindLong(1, value.getBookmarkId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `Bookmark` WHERE `bookmarkId` = ?";
      }
    };
    // Deletion adapters bind only the key. Any Folder whose getId matches a stored row removes
    // that row whatever its other fields hold, and a Folder with no matching row deletes nothing
    // and raises no error.
    this.__deletionAdapterOfFolder = new EntityDeletionOrUpdateAdapter<Folder>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final Folder value) {
        statement.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `Folder` WHERE `id` = ?";
      }
    };
    // Only the local id is bound. The insert adapter writes NULL in place of id 0, so deleting a
    // Highlight object that still holds 0 does not target the row it was inserted as.
    this.__deletionAdapterOfHighlight = new EntityDeletionOrUpdateAdapter<Highlight>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final Highlight value) {
        statement.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `Highlight` WHERE `id` = ?";
      }
    };
    // A SharedSQLiteStatement has no bind method, unlike the adapters. The caller binds any
    // arguments after acquire and before running it.
    this.__preparedStmtOfDeleteSavedUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement takes one argument. deleteSavedUrl binds its id at index 1 before
        // running it.
        final String _query = "DELETE FROM SavedUrl WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearSavedUrls = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SavedUrl";
        return _query;
      }
    };
    // Empties the whole Bookmark table, since there is no WHERE clause. Highlight rows live in
    // their own table, and this statement names only Bookmark.
    this.__preparedStmtOfClearBookmarks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Bookmark";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list. Every column in this class is bound and read with the cursor's built-in
   * string, integer and floating types, and booleans are turned into 0 and 1 by hand.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * All given bookmarks are written inside one transaction. If the third of three fails,
   * endTransaction runs without the success mark and the first two are rolled back as well. An
   * empty array inserts nothing and ends an empty transaction.
   */
  @Override
  public void insertBookmarks(final Bookmark... bookmarks) {
    // This call comes before beginTransaction on every write path; keep that order in new methods.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookmark.insert(bookmarks);
      // Reached only when every row was written. Without this call, endTransaction rolls back the
      // whole call even though no exception occurred.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally, so the bracket is closed even when the insert throws. It
      // commits only if setTransactionSuccessful ran first.
      __db.endTransaction();
    }
  }

  /**
   * Same bracket as insertBookmarks. Because the adapter passes id 0 through nullif, several new
   * highlights can be inserted together without each one claiming id 0.
   */
  @Override
  public void insertHighlights(final Highlight... highlights) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHighlight.insert(highlights);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same bracket for folders. The array order only decides the order of inserts; getFolders and
   * the observers sort by position, not by insertion order.
   */
  @Override
  public void insertFolders(final Folder... folders) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFolder.insert(folders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same bracket for a single SavedUrl. A null id binds NULL, which leaves SQLite to fill the key
   * if the column assigns one.
   */
  @Override
  public void insertSavedUrl(final SavedUrl savedUrl) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single entity, so insert gets one value here, not the array of the other insert
      // methods.
      __insertionAdapterOfSavedUrl.insert(savedUrl);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the id-only delete once per Folder inside this one transaction. Either all
   * listed folders are removed, or, if one delete throws, none are.
   */
  @Override
  public void deleteFolders(final Folder... folders) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFolder.handleMultiple(folders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Example: given A with remoteId 5 and B with no remoteId, the loop deletes every stored row
   * whose remoteId is 5 and skips B. The insert then writes both A and B, so B is added again on
   * each call unless its local id makes OR REPLACE overwrite its earlier row.
   */
  @Override
  public void updateHighlights(final Highlight... highlights) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A highlight stored before under the same remote id is replaced, so a later sync adds no
      // duplicate.
      final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM Highlight WHERE remoteId = ?");
      // The one compiled statement is rebound for each highlight. A null remoteId is skipped,
      // because remoteId = NULL would match no row in SQL anyway.
      for (Highlight _item : highlights) {
        if (_item.getRemoteId() == null) {
          continue;
        }
        _stmt.bindLong(1, _item.getRemoteId());
        _stmt.executeUpdateDelete();
      }
      // The insert runs after all deletes in the same transaction. A failure in either step leaves
      // the previously stored highlights in place.
      __insertionAdapterOfHighlight.insert(highlights);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by local id within one transaction. Unlike updateHighlights, remoteId plays no part
   * here, so a stored row is removed only if the Highlight passed in carries that row's id.
   */
  @Override
  public void deleteHighlights(final Highlight... highlights) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfHighlight.handleMultiple(highlights);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * An id with no stored row deletes nothing and is not an error. The affected-row count from
   * executeUpdateDelete is dropped, so callers cannot tell the two cases apart.
   */
  @Override
  public void deleteSavedUrl(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the bracket and handed back by release in the finally
    // block. If release is skipped, the statement is never returned for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSavedUrl.acquire();
    // The int id is bound before beginTransaction, so a binding failure happens outside the bracket.
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSavedUrl.release(_stmt);
    }
  }

  @Override
  public void clearSavedUrls() {
    __db.assertNotSuspendingTransaction();
    // Acquire, run, then return in the finally block, the same pattern as deleteSavedUrl. It
    // has no arguments to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSavedUrls.acquire();
    __db.beginTransaction();
    try {
      // Removes every SavedUrl row with one statement. On an empty table it affects zero rows and
      // still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSavedUrls.release(_stmt);
    }
  }

  /**
   * Same acquire, run and release pattern as clearSavedUrls, with nothing to bind.
   */
  @Override
  public void clearBookmarks() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBookmarks.acquire();
    __db.beginTransaction();
    try {
      // observeBookmarksInFolder and observeLikedBookmarks watch the Bookmark table, so after this
      // commits their Flowables run their queries again and emit empty lists.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBookmarks.release(_stmt);
    }
  }

  /**
   * Duplicate ids do no harm, because IN matches a row once however often its id appears. Unlike
   * the other deletes, the statement here is built and bound before the transaction opens, so only
   * executeUpdateDelete runs inside it.
   */
  @Override
  public void deleteBookmarks(final long... bookmarkIds) {
    __db.assertNotSuspendingTransaction();
    // Builds one "?" placeholder per id inside the IN clause.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Bookmark WHERE bookmarkId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, bookmarkIds.length);
    final String _sql = _stringBuilder.append(")").toString();
    // A new statement is compiled on each call because the SQL text depends on how many ids are
    // passed, so no single shared statement can serve every call.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // _argIndex starts at 1 because SQLite placeholders are 1-based. Ids are bound in array order:
    // for ids {4, 9} the SQL is IN (?,?), with 4 bound at index 1 and 9 at index 2.
    for (long _item : bookmarkIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every SavedUrl row in the order SQLite returns them, since there is no ORDER BY. An
   * empty table gives an empty list, never null.
   */
  @Override
  public List<SavedUrl> getSavedUrls() {
    final String _sql = "SELECT * FROM SavedUrl";
    // acquire takes a pooled query object sized for zero arguments. In the finally block the
    // cursor is closed and release returns the query to the pool, both even when mapping a row
    // throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result lacks a column, so a schema that no longer matches fails here instead of
      // reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      // getCount sizes the list to the row count up front, so it does not grow while rows are
      // added.
      final List<SavedUrl> _result = new ArrayList<SavedUrl>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SavedUrl _item;
        final Integer _tmpId;
        // id is read into an Integer, so a NULL id comes back as null instead of 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item = new SavedUrl(_tmpId,_tmpUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns folders sorted by position, ascending. Folders with equal position come back in an
   * order SQLite does not fix.
   */
  @Override
  public List<Folder> getFolders() {
    final String _sql = "SELECT * FROM Folder ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDisplayTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTitle");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfSyncToMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "syncToMobile");
      final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Folder _item;
        final int _tmpId;
        // id is read with getInt and no null check, matching the int that the Folder constructor
        // takes. folderId and both titles keep NULL as null.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpDisplayTitle;
        if (_cursor.isNull(_cursorIndexOfDisplayTitle)) {
          _tmpDisplayTitle = null;
        } else {
          _tmpDisplayTitle = _cursor.getString(_cursorIndexOfDisplayTitle);
        }
        final long _tmpPosition;
        // position is read as a long and syncToMobile as an int. On the insert side both were
        // written with bindLong.
        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
        final int _tmpSyncToMobile;
        _tmpSyncToMobile = _cursor.getInt(_cursorIndexOfSyncToMobile);
        _item = new Folder(_tmpId,_tmpFolderId,_tmpTitle,_tmpDisplayTitle,_tmpPosition,_tmpSyncToMobile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Puts the same query as getFolders into a Maybe. Nothing runs until subscription, and the query
   * runs once per subscribe. Since call returns a list and never null, a successful run emits that
   * list, possibly empty, instead of completing without a value. Later Folder changes do not cause
   * another emission; observeFolderList covers that.
   */
  @Override
  public Maybe<List<Folder>> observeFolders() {
    final String _sql = "SELECT * FROM Folder ORDER BY position";
    // The query object is acquired when observeFolders is called, not on subscribe, and every run
    // of call shares it. It is therefore released in finalize, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<Folder>>() {
      @Override
      public List<Folder> call() throws Exception {
        // Unlike getFolders, assertNotSuspendingTransaction is not called here before the query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDisplayTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTitle");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfSyncToMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "syncToMobile");
          final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Folder _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpFolderId;
            if (_cursor.isNull(_cursorIndexOfFolderId)) {
              _tmpFolderId = null;
            } else {
              _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDisplayTitle;
            if (_cursor.isNull(_cursorIndexOfDisplayTitle)) {
              _tmpDisplayTitle = null;
            } else {
              _tmpDisplayTitle = _cursor.getString(_cursorIndexOfDisplayTitle);
            }
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
            final int _tmpSyncToMobile;
            _tmpSyncToMobile = _cursor.getInt(_cursorIndexOfSyncToMobile);
            _item = new Folder(_tmpId,_tmpFolderId,_tmpTitle,_tmpDisplayTitle,_tmpPosition,_tmpSyncToMobile);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run. The query object has to stay usable for the
          // next subscription.
          _cursor.close();
        }
      }

      // finalize runs when the Callable is garbage-collected. By then no further run of call can
      // need the query object.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Binds the long bookmarkId at index 1 and returns that bookmark's highlights in no guaranteed
   * order, since the query has no ORDER BY. A bookmark with no highlights gives an empty list.
   */
  @Override
  public List<Highlight> getHighlightsForBookmark(final long bookmarkId) {
    final String _sql = "SELECT * FROM Highlight WHERE bookmarkId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookmarkId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final List<Highlight> _result = new ArrayList<Highlight>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Highlight _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // remoteId is read into an Integer, so a highlight stored without a remoteId keeps null.
        // Passing such a highlight to updateHighlights skips its delete-by-remoteId step.
        final Integer _tmpRemoteId;
        if (_cursor.isNull(_cursorIndexOfRemoteId)) {
          _tmpRemoteId = null;
        } else {
          _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        }
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final int _tmpBookmarkId;
        _tmpBookmarkId = _cursor.getInt(_cursorIndexOfBookmarkId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item = new Highlight(_tmpId,_tmpRemoteId,_tmpText,_tmpNote,_tmpBookmarkId,_tmpTime,_tmpPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every bookmark, most recently updated first, by timeUpdated descending. Rows with
   * equal timeUpdated have no fixed order between them.
   */
  @Override
  public List<Bookmark> getBookmarks() {
    final String _sql = "SELECT * FROM Bookmark ORDER BY timeUpdated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSourceTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceTitle");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfExcerpt = CursorUtil.getColumnIndexOrThrow(_cursor, "excerpt");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfProgressTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "progressTimestamp");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
      final int _cursorIndexOfPositionInLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "positionInLiked");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfPendingMove = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingMove");
      final int _cursorIndexOfPendingLike = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingLike");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "timeUpdated");
      final int _cursorIndexOfTimeAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "timeAdded");
      final int _cursorIndexOfSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "sortId");
      final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Bookmark _item;
        final long _tmpBookmarkId;
        _tmpBookmarkId = _cursor.getLong(_cursorIndexOfBookmarkId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSourceTitle;
        if (_cursor.isNull(_cursorIndexOfSourceTitle)) {
          _tmpSourceTitle = null;
        } else {
          _tmpSourceTitle = _cursor.getString(_cursorIndexOfSourceTitle);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpExcerpt;
        if (_cursor.isNull(_cursorIndexOfExcerpt)) {
          _tmpExcerpt = null;
        } else {
          _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
        }
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final float _tmpProgress;
        _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
        final long _tmpProgressTimestamp;
        _tmpProgressTimestamp = _cursor.getLong(_cursorIndexOfProgressTimestamp);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        final boolean _tmpLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLiked);
        // Any nonzero stored value reads as true: 1 gives true, and so would 2, while 0 gives
        // false. pendingMove and pendingLike below use the same rule.
        _tmpLiked = _tmp != 0;
        final int _tmpPositionInLiked;
        _tmpPositionInLiked = _cursor.getInt(_cursorIndexOfPositionInLiked);
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        final boolean _tmpPendingMove;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPendingMove);
        _tmpPendingMove = _tmp_1 != 0;
        final boolean _tmpPendingLike;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPendingLike);
        _tmpPendingLike = _tmp_2 != 0;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final long _tmpTimeUpdated;
        _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
        final long _tmpTimeAdded;
        _tmpTimeAdded = _cursor.getLong(_cursorIndexOfTimeAdded);
        final long _tmpSortId;
        _tmpSortId = _cursor.getLong(_cursorIndexOfSortId);
        final int _tmpWordCount;
        _tmpWordCount = _cursor.getInt(_cursorIndexOfWordCount);
        // The constructor arguments follow the same 20-column order as the insert adapter's bind
        // indexes, so the two lists must change together.
        _item = new Bookmark(_tmpBookmarkId,_tmpUrl,_tmpTitle,_tmpSourceTitle,_tmpAuthor,_tmpExcerpt,_tmpImageUrl,_tmpProgress,_tmpProgressTimestamp,_tmpFolderId,_tmpLiked,_tmpPositionInLiked,_tmpHash,_tmpPendingMove,_tmpPendingLike,_tmpState,_tmpTimeUpdated,_tmpTimeAdded,_tmpSortId,_tmpWordCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public io.reactivex.Flowable<List<Bookmark>> observeBookmarksInFolder(final String folderId) {
    // The string passed in is bound as the folderId value, so only exact matches are returned. A
    // null folderId binds NULL, and "folderId = NULL" matches no rows in SQL.
    final String _sql = "SELECT * FROM Bookmark WHERE folderId = ? ORDER BY timeUpdated DESC";
    // The argument is bound once here, outside the Callable, so every later run of the query uses
    // the same folderId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    // createFlowable runs call again whenever Room reports a change to the Bookmark table, so a
    // later insertBookmarks, deleteBookmarks or clearBookmarks pushes a fresh list. Changes to the
    // Folder table are not watched and trigger nothing.
    return RxRoom.createFlowable(__db, new String[] {"Bookmark"}, new Callable<List<Bookmark>>() {
      @Override
      public List<Bookmark> call() throws Exception {
        // Each run opens and closes its own cursor. The bound query object is reused across runs
        // and is freed only in finalize below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSourceTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceTitle");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfExcerpt = CursorUtil.getColumnIndexOrThrow(_cursor, "excerpt");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfProgressTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "progressTimestamp");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
          final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
          final int _cursorIndexOfPositionInLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "positionInLiked");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfPendingMove = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingMove");
          final int _cursorIndexOfPendingLike = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingLike");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "timeUpdated");
          final int _cursorIndexOfTimeAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "timeAdded");
          final int _cursorIndexOfSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "sortId");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Bookmark _item;
            final long _tmpBookmarkId;
            _tmpBookmarkId = _cursor.getLong(_cursorIndexOfBookmarkId);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSourceTitle;
            if (_cursor.isNull(_cursorIndexOfSourceTitle)) {
              _tmpSourceTitle = null;
            } else {
              _tmpSourceTitle = _cursor.getString(_cursorIndexOfSourceTitle);
            }
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            final String _tmpExcerpt;
            if (_cursor.isNull(_cursorIndexOfExcerpt)) {
              _tmpExcerpt = null;
            } else {
              _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
            }
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final float _tmpProgress;
            _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
            final long _tmpProgressTimestamp;
            _tmpProgressTimestamp = _cursor.getLong(_cursorIndexOfProgressTimestamp);
            final String _tmpFolderId;
            if (_cursor.isNull(_cursorIndexOfFolderId)) {
              _tmpFolderId = null;
            } else {
              _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
            }
            final boolean _tmpLiked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLiked);
            _tmpLiked = _tmp != 0;
            final int _tmpPositionInLiked;
            _tmpPositionInLiked = _cursor.getInt(_cursorIndexOfPositionInLiked);
            final String _tmpHash;
            if (_cursor.isNull(_cursorIndexOfHash)) {
              _tmpHash = null;
            } else {
              _tmpHash = _cursor.getString(_cursorIndexOfHash);
            }
            final boolean _tmpPendingMove;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendingMove);
            _tmpPendingMove = _tmp_1 != 0;
            final boolean _tmpPendingLike;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPendingLike);
            _tmpPendingLike = _tmp_2 != 0;
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final long _tmpTimeUpdated;
            _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
            final long _tmpTimeAdded;
            _tmpTimeAdded = _cursor.getLong(_cursorIndexOfTimeAdded);
            final long _tmpSortId;
            _tmpSortId = _cursor.getLong(_cursorIndexOfSortId);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(_cursorIndexOfWordCount);
            _item = new Bookmark(_tmpBookmarkId,_tmpUrl,_tmpTitle,_tmpSourceTitle,_tmpAuthor,_tmpExcerpt,_tmpImageUrl,_tmpProgress,_tmpProgressTimestamp,_tmpFolderId,_tmpLiked,_tmpPositionInLiked,_tmpHash,_tmpPendingMove,_tmpPendingLike,_tmpState,_tmpTimeUpdated,_tmpTimeAdded,_tmpSortId,_tmpWordCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query object that all runs share, once the Callable is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits bookmarks that are liked, or whose folderId is the literal 'starred', sorted by
   * positionInLiked ascending. A bookmark that passes both tests is still one row and appears
   * once.
   */
  @Override
  public io.reactivex.Flowable<List<Bookmark>> observeLikedBookmarks() {
    final String _sql = "SELECT * FROM Bookmark WHERE liked = 1 OR folderId = 'starred' ORDER BY positionInLiked";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only the Bookmark table, so liking a bookmark or changing its folder through
    // insertBookmarks makes this list emit again.
    return RxRoom.createFlowable(__db, new String[] {"Bookmark"}, new Callable<List<Bookmark>>() {
      @Override
      public List<Bookmark> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSourceTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceTitle");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfExcerpt = CursorUtil.getColumnIndexOrThrow(_cursor, "excerpt");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfProgressTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "progressTimestamp");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
          final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
          final int _cursorIndexOfPositionInLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "positionInLiked");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfPendingMove = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingMove");
          final int _cursorIndexOfPendingLike = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingLike");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "timeUpdated");
          final int _cursorIndexOfTimeAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "timeAdded");
          final int _cursorIndexOfSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "sortId");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Bookmark _item;
            final long _tmpBookmarkId;
            _tmpBookmarkId = _cursor.getLong(_cursorIndexOfBookmarkId);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSourceTitle;
            if (_cursor.isNull(_cursorIndexOfSourceTitle)) {
              _tmpSourceTitle = null;
            } else {
              _tmpSourceTitle = _cursor.getString(_cursorIndexOfSourceTitle);
            }
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            final String _tmpExcerpt;
            if (_cursor.isNull(_cursorIndexOfExcerpt)) {
              _tmpExcerpt = null;
            } else {
              _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
            }
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final float _tmpProgress;
            _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
            final long _tmpProgressTimestamp;
            _tmpProgressTimestamp = _cursor.getLong(_cursorIndexOfProgressTimestamp);
            final String _tmpFolderId;
            if (_cursor.isNull(_cursorIndexOfFolderId)) {
              _tmpFolderId = null;
            } else {
              _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
            }
            final boolean _tmpLiked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLiked);
            _tmpLiked = _tmp != 0;
            final int _tmpPositionInLiked;
            _tmpPositionInLiked = _cursor.getInt(_cursorIndexOfPositionInLiked);
            final String _tmpHash;
            if (_cursor.isNull(_cursorIndexOfHash)) {
              _tmpHash = null;
            } else {
              _tmpHash = _cursor.getString(_cursorIndexOfHash);
            }
            final boolean _tmpPendingMove;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendingMove);
            _tmpPendingMove = _tmp_1 != 0;
            final boolean _tmpPendingLike;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPendingLike);
            _tmpPendingLike = _tmp_2 != 0;
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final long _tmpTimeUpdated;
            _tmpTimeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
            final long _tmpTimeAdded;
            _tmpTimeAdded = _cursor.getLong(_cursorIndexOfTimeAdded);
            final long _tmpSortId;
            _tmpSortId = _cursor.getLong(_cursorIndexOfSortId);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(_cursorIndexOfWordCount);
            _item = new Bookmark(_tmpBookmarkId,_tmpUrl,_tmpTitle,_tmpSourceTitle,_tmpAuthor,_tmpExcerpt,_tmpImageUrl,_tmpProgress,_tmpProgressTimestamp,_tmpFolderId,_tmpLiked,_tmpPositionInLiked,_tmpHash,_tmpPendingMove,_tmpPendingLike,_tmpState,_tmpTimeUpdated,_tmpTimeAdded,_tmpSortId,_tmpWordCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same release point as the other observers: the query object outlives each run of call and
      // is returned to the pool only here.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same query as getFolders and observeFolders, but as a Flowable that runs again on every change
   * to the Folder table. insertFolders or deleteFolders therefore push a newly ordered list to
   * subscribers.
   */
  @Override
  public io.reactivex.Flowable<List<Folder>> observeFolderList() {
    final String _sql = "SELECT * FROM Folder ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, new String[] {"Folder"}, new Callable<List<Folder>>() {
      @Override
      public List<Folder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDisplayTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTitle");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfSyncToMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "syncToMobile");
          final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Folder _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpFolderId;
            if (_cursor.isNull(_cursorIndexOfFolderId)) {
              _tmpFolderId = null;
            } else {
              _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDisplayTitle;
            if (_cursor.isNull(_cursorIndexOfDisplayTitle)) {
              _tmpDisplayTitle = null;
            } else {
              _tmpDisplayTitle = _cursor.getString(_cursorIndexOfDisplayTitle);
            }
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
            final int _tmpSyncToMobile;
            _tmpSyncToMobile = _cursor.getInt(_cursorIndexOfSyncToMobile);
            _item = new Folder(_tmpId,_tmpFolderId,_tmpTitle,_tmpDisplayTitle,_tmpPosition,_tmpSyncToMobile);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query object once the Callable can no longer run, matching the other
      // observe methods.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
