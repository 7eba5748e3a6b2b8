/*
 * Holds one bookmark as Gson parses it from the Instapaper API, with @SerializedName mapping the
 * snake_case keys, and converts it to the app's Bookmark model, which callers use instead of this
 * form.
 */
package com.jalnevex.leaninstapaper.model

import com.google.gson.annotations.SerializedName

data class InstapaperBookmark(
    @SerializedName("bookmark_id") val bookmarkId: Long,
    val url: String? = "",
    val title: String? = "",
    val sourceTitle: String? = "",
    val author: String? = "",
    val description: String? = "",
    val imageUrl: String? = "",
    val progress: Float = 0f,
    @SerializedName("progress_timestamp") val progressTimestamp: Long = 0,
    val folderId: String? = null,
    @SerializedName("starred") val liked: Int = 0,
    val positionInLiked: Int = 0,
    val hash: String? = null,
    val pendingMove: Boolean = false,
    val pendingLike: Boolean = false,
    val time: Double = 0.0
) {
    fun toBookmark(): Bookmark {
        // The numeric starred flag becomes true only when it equals 1, description fills excerpt,
        // and the fractional time is truncated and used for both the added and updated times, so
        // 1700.9 becomes 1700.
        return Bookmark(
            bookmarkId = bookmarkId,
            url = url,
            title = title,
            sourceTitle = sourceTitle,
            author = author,
            excerpt = description,
            imageUrl = imageUrl,
            progress = progress,
            progressTimestamp = progressTimestamp,
            folderId = folderId,
            liked = liked == 1,
            positionInLiked = positionInLiked,
            hash = hash,
            pendingMove = pendingMove,
            pendingLike = pendingLike,
            timeAdded = time.toLong(),
            timeUpdated = time.toLong()
        )
    }
}
