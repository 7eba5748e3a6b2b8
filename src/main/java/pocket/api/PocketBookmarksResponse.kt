package pocket.api

import com.google.gson.annotations.SerializedName

/** The v3/get answer: the user's items keyed by item id. */
data class PocketBookmarksResponse(
    @SerializedName("list") val bookmarks: Map<String, PocketBookmark>? = null
)
