package com.jalnevex.leaninstapaper.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * These folder ids are compared against Bookmark.folderId by the filters in Bookmark.kt.
 */
const val FOLDER_LIKED = "starred"

const val FOLDER_ARCHIVE = "archive"
const val FOLDER_UNREAD = "unread"
/**
 * This marker value is used in place of a real folder id to stand for deletion.
 */
const val FOLDER_DELETE = "---delete---"

// internal-only model to store the folders table
@Entity
data class Folder(
    @PrimaryKey(autoGenerate = true) var id: Int,
    var folderId: String,
    var title: String? = null,
    var displayTitle: String? = null,
    var position: Long = 0L,
    var syncToMobile: Int = 1,
)
