/*
 * Builds a version 1 database by hand, with SavedUrl and the old Bookmark columns. It then opens
 * it through AppModule2's DAO so the upgrade runs, and checks that bookmark rows and saved URLs
 * survive with their values moved to the new fields.
 */
package app.di

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.model.Bookmark
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DatabaseMigrationTest {

    @Test
    fun version1DatabaseUpgradesTo5AndKeepsItsRows() {
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        // The file must have the name the DAO opens, so that this hand-made schema is the one that
        // gets upgraded.
        val file = app.getDatabasePath("database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE SavedUrl (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)")
            execSQL("CREATE TABLE Bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, bookmarkId INTEGER NOT NULL, " +
                    "url TEXT, title TEXT, sourceTitle TEXT, author TEXT, description TEXT, imageUrl TEXT, " +
                    "progress REAL NOT NULL DEFAULT 0, progressTimestamp INTEGER NOT NULL DEFAULT 0, folderId TEXT, " +
                    "hash TEXT, pendingMove INTEGER NOT NULL DEFAULT 0, state INTEGER NOT NULL DEFAULT 0, " +
                    "time INTEGER NOT NULL DEFAULT 0)")
            execSQL("INSERT INTO Bookmark (bookmarkId, url, title, description, progress, time) " +
                    "VALUES (7, 'https://a.example/', 'A', 'An excerpt', 0.5, 1000)")
            execSQL("INSERT INTO Bookmark (bookmarkId, pendingMove, time) VALUES (8, 1, 2000)")
            execSQL("INSERT INTO SavedUrl (url) VALUES ('https://c.example/')")
            // Setting the stored version to 1 makes the next open treat the file as an old
            // database to upgrade.
            version = 1
            close()
        }
        val dao = AppModule2(app).provideDao()
        var rows: List<Bookmark> = emptyList()
        var saved = emptyList<String?>()
        // The DAO is queried on another thread because Room refuses the main thread; join waits
        // for it before the asserts.
        thread { rows = dao.getBookmarks(); saved = dao.getSavedUrls().map { it.url } }.join()

        // The row with the later time, 2000, comes first.
        assertEquals(listOf(8L, 7L), rows.map { it.bookmarkId })
        val a = rows[1]
        // description comes back as excerpt. Row 7, inserted with no folder and no pending move,
        // ends up in "unread", while row 8 keeps a null folder.
        assertEquals(listOf("https://a.example/", "A", "An excerpt", "unread"), listOf(a.url, a.title, a.excerpt, a.folderId))
        // The old time 1000 becomes both timeUpdated and sortId, and timeAdded is 0.
        assertEquals(listOf(1000L, 1000L, 0L), listOf(a.timeUpdated, a.sortId, a.timeAdded))
        assertEquals(0.5f, a.progress)
        assertEquals(listOf(true, null), listOf(rows[0].pendingMove, rows[0].folderId))
        assertEquals(listOf("https://c.example/"), saved)
    }
}
