package com.jalnevex.leaninstapaper.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import paperparcel.PaperParcel

/**
 * Room maps each property to a column. Any change to the properties has to match the table that
 * MIGRATION_4_5 creates, and needs a new version and migration.
 */
@PaperParcel
@Entity
data class Bookmark(

        @PrimaryKey val bookmarkId: Long,

        val url: String? = "",

        val title: String? = "",

        val sourceTitle: String? = "",

        // Note: not all bookmarks have an author!
        val author: String? = "",

        val excerpt: String? = "",

        val imageUrl: String? = "",

        val progress: Float = 0f,

        val progressTimestamp: Long = 0L,

        /** Instapaper folder id this article belongs to */
        val folderId: String? = null,

        val liked: Boolean = false,

        val positionInLiked: Int = 0,

        val hash: String? = null,

        /** Flag indicating that the local bookmark's Move action was not yet sent to Instapaper */
        val pendingMove: Boolean = false,

        /** Flag indicating that the local bookmark's Like/UnLike action was not yet sent to Instapaper */
        val pendingLike: Boolean = false,

        // local download state
        @Status val state: Int = STATE_NOT_DOWNLOADED,

        /** when this Bookmark was last updated */
        val timeUpdated: Long = 0L,

        /** when this Bookmark was added */
        val timeAdded: Long = 0L,

        // used for sorting
        val sortId: Long = 0L,

        // Article word count
        val wordCount: Int = 0
) : Parcelable {

        /**
         * Parceling is delegated to the PaperParcel-generated class, so the order of constructor
         * properties sets the parcel layout.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
                PaperParcelBookmark.writeToParcel(this, dest, flags)
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int = 0

        /** get last 3 digits of the bookmark ID */
        fun bookmarkSmallId(): String {
                // Example: bookmarkId 1234567 gives "567", and bookmarkId 42 stays "42".
                val bmId = bookmarkId.toString()
                return if (bmId.length < 3) {
                        bmId
                } else {
                        bmId.substring(bmId.length - 3, bmId.length)
                }
        }

        /** 'have' value of this bookmark, or null when it has no hash */
        fun computeHave(): String? {
                // Example: id 10, hash "ab", progress 0.5, timestamp 99 give "10:ab:0.5:99". The
                // Float prints through Kotlin toString, so 0f becomes "0.0".
                return if (hash != null) "$bookmarkId:$hash:$progress:$progressTimestamp" else null
        }

        companion object {

                /**
                 * These values are stored as-is in the state column, so renumbering them changes
                 * the meaning of rows that are already saved.
                 */
                const val STATE_NOT_DOWNLOADED = 0
                const val STATE_DOWNLOADED = 1
                const val STATE_ERROR = 2

                @JvmField
                val CREATOR: Parcelable.Creator<Bookmark> = PaperParcelBookmark.CREATOR

                @Retention(AnnotationRetention.SOURCE)
                @IntDef(STATE_NOT_DOWNLOADED, STATE_DOWNLOADED, STATE_ERROR)
                annotation class Status
        }
}

/**
 * A bookmark counts as liked either when it sits in the starred folder or when its liked flag is
 * set.
 */
fun Bookmark.isLiked() = folderId == FOLDER_LIKED || liked

fun List<Bookmark>.onlyLiked() = this.filter { it.isLiked() }
/**
 * A null folderId is treated as unread, the same as the unread folder itself.
 */
fun List<Bookmark>.onlyUnread() = this.filter {
    (it.folderId == null || it.folderId == FOLDER_UNREAD)
}

// state 0 marks a bookmark whose content is still to be downloaded
fun List<Bookmark>.onlyPendingDownload() = this.filter { it.state == Bookmark.STATE_NOT_DOWNLOADED }
fun List<Bookmark>.onlyPendingLike() = this.filter { it.pendingLike }
fun List<Bookmark>.onlyPendingMove() = this.filter { it.pendingMove }

/**
 * Bookmarks whose computeHave gives null are dropped, so an empty list yields an empty string.
 */
fun List<Bookmark>.computeHave() = mapNotNull { it.computeHave() }.joinToString(",")
