package network

import com.google.gson.annotations.SerializedName
import com.jalnevex.leaninstapaper.model.InstapaperBookmark

/** One folder's listing: the bookmarks that are new or changed, and the ids the server dropped. */
data class BookmarkListResponse(
    val bookmarks: List<InstapaperBookmark>? = null,
    @SerializedName("delete_ids") val removedIds: List<Long>? = null
)
