/*
 * Declares the Room database at schema version 5 over the Bookmark, Folder and Highlight tables,
 * and holds four migrations that each move an older on-device database up by exactly one version.
 * When all four are given to the database builder, Room chains them in order. For example, a
 * version 2 file goes through 2→3, then 3→4, then 4→5, and each step relies on the columns the
 * step before it left in place. The migration objects are private and are reached only through the
 * static getters. bookmarkDao is the one data-access entry point that Room implements.
 */
package com.jalnevex.leaninstapaper.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jalnevex.leaninstapaper.model.Bookmark
import com.jalnevex.leaninstapaper.model.Folder
import com.jalnevex.leaninstapaper.model.Highlight
import data.BookmarksDao

/**
 * The version must equal the end of the last migration. When Room opens an older file, it looks
 * for a migration path up to 5, and afterwards it checks that the resulting tables match the three
 * entity classes.
 */
@Database(entities = arrayOf(Bookmark::class, Folder::class, Highlight::class), version = 5)
abstract class AppDatabase : RoomDatabase() {
    companion object {

        /**
         * Adds like-tracking columns to Bookmark, creates the Folder table, and backfills folderId
         * so that bookmarks without a folder and with no pending move count as unread.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite accepts a NOT NULL column in ALTER TABLE ADD COLUMN only when it has a
                // non-null default, so existing rows start with liked = 0 and positionInLiked = 0.
                database.execSQL("ALTER TABLE Bookmark ADD COLUMN liked INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Bookmark ADD COLUMN positionInLiked INTEGER NOT NULL DEFAULT 0")
                // These columns must match what Room derives from the Folder entity, or the
                // post-migration schema check rejects the database. Rows inserted without
                // syncToMobile get 1.
                database.execSQL("CREATE TABLE Folder ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        " folderId TEXT NOT NULL, " +
                        " title TEXT, " +
                        " displayTitle TEXT, " +
                        " position INTEGER NOT NULL DEFAULT 0, " +
                        " syncToMobile INTEGER NOT NULL DEFAULT 1);")
                // bookmarks without a folder and no pending move get the 'unread' folderId
                database.execSQL("UPDATE Bookmark SET folderId = 'unread' WHERE pendingMove = 0 AND folderId IS NULL")
            }
        }

        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Every existing row gets pendingLike = 0, so no bookmark carries an unsent like
                // action at upgrade time.
                database.execSQL("ALTER TABLE Bookmark ADD COLUMN pendingLike INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A highlight refers to its bookmark only by the bookmarkId value. There is no
                // foreign key clause, so SQLite neither checks that the bookmark exists nor
                // deletes highlights along with it.
                database.execSQL("CREATE TABLE Highlight ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        " remoteId INTEGER, " +
                        " text TEXT, " +
                        " note TEXT, " +
                        " bookmarkId INTEGER NOT NULL, " +
                        " time INTEGER NOT NULL DEFAULT 0, " +
                        " position INTEGER NOT NULL DEFAULT 0);")
            }
        }

        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            // SQLite's ALTER TABLE cannot change the primary key of an existing table, so the
            // table is rebuilt: create BookmarkNew, copy the rows, drop Bookmark, then rename. The
            // INSERT omits timeAdded and wordCount, so copied rows get 0 for both. Both
            // timeUpdated and sortId take the old time value, so time 1500 gives timeUpdated 1500
            // and sortId 1500. Since bookmarkId becomes the primary key, two old rows sharing a
            // bookmarkId would make the INSERT fail and abort the migration.
            override fun migrate(database: SupportSQLiteDatabase) {
                // bookmark entity changes in v5:
                // - bookmarkId becomes primary key
                // - 'time' column is replaced by 'timeUpdated' and 'sortId'
                // - 'description' column is renamed to 'excerpt'
                // - new 'timeAdded' and 'wordCount' columns

                // create the new table where to copy the existing bookmarks
                database.execSQL(
                        """CREATE TABLE `BookmarkNew`
                                  (
                                     `bookmarkId`        INTEGER NOT NULL,
                                     `url`               TEXT,
                                     `title`             TEXT,
                                     `sourceTitle`       TEXT,
                                     `author`            TEXT,
                                     `excerpt`           TEXT,
                                     `imageUrl`          TEXT,
                                     `progress`          REAL NOT NULL DEFAULT 0,
                                     `progressTimestamp` INTEGER NOT NULL DEFAULT 0,
                                     `folderId`          TEXT,
                                     `liked`             INTEGER NOT NULL DEFAULT 0,
                                     `positionInLiked`   INTEGER NOT NULL DEFAULT 0,
                                     `hash`              TEXT,
                                     `pendingMove`       INTEGER NOT NULL DEFAULT 0,
                                     `pendingLike`       INTEGER NOT NULL DEFAULT 0,
                                     `state`             INTEGER NOT NULL DEFAULT 0,
                                     `timeUpdated`       INTEGER NOT NULL DEFAULT 0,
                                     `timeAdded`         INTEGER NOT NULL DEFAULT 0,
                                     `sortId`            INTEGER NOT NULL DEFAULT 0,
                                     `wordCount`         INTEGER NOT NULL DEFAULT 0,
                                     PRIMARY KEY(`bookmarkId`)
                                  ) """
                )

                // copy the old table records to the new one
                // the old 'time' value goes to both 'timeUpdated' and 'sortId'
                database.execSQL(
                        """INSERT INTO `BookmarkNew`
                                (`bookmarkId`,
                                 `url`,
                                 `title`,
                                 `sourceTitle`,
                                 `author`,
                                 `excerpt`,
                                 `imageUrl`,
                                 `progress`,
                                 `progressTimestamp`,
                                 `folderId`,
                                 `liked`,
                                 `positioninLiked`,
                                 `hash`,
                                 `pendingMove`,
                                 `pendingLike`,
                                 `state`,
                                 `timeUpdated`,
                                 `sortId`
                                 )
                    SELECT `bookmarkId`,
                           `url`,
                           `title`,
                           `sourceTitle`,
                           `author`,
                           `description`,
                           `imageUrl`,
                           `progress`,
                           `progressTimestamp`,
                           `folderId`,
                           `liked`,
                           `positionInLiked`,
                           `hash`,
                           `pendingMove`,
                           `pendingLike`,
                           `state`,
                           `time`,
                           `time`
                    FROM   `Bookmark` """
                )

                // remove old table
                database.execSQL("DROP TABLE `Bookmark`")

                // rename new table
                database.execSQL("ALTER TABLE `BookmarkNew` RENAME TO `Bookmark`")
            }
        }

        @JvmStatic
        fun getMigration1To2(): Migration {
            return MIGRATION_1_2
        }

        @JvmStatic
        fun getMigration2To3(): Migration {
            return MIGRATION_2_3
        }

        @JvmStatic
        fun getMigration3To4(): Migration {
            return MIGRATION_3_4
        }

        /**
         * A version 1 database reaches version 5 only when this migration and the three before it
         * are all available to Room, because each one covers a single step.
         */
        @JvmStatic
        fun getMigration4To5(): Migration {
            return MIGRATION_4_5
        }
    }


    // declare DAOs
    abstract fun bookmarkDao(): BookmarksDao
}
