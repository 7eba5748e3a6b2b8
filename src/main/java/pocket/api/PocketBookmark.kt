/*
 * Gson model of one bookmark item in the v3/get response, which toBookmark converts to the app's
 * Bookmark.
 */
package pocket.api

import com.google.gson.annotations.SerializedName
import com.jalnevex.leaninstapaper.model.Bookmark

/**
 * Numeric fields default to 0 and domain metadata to null. The flags favorite, is_article,
 * has_image and has_video are integers, not booleans. toBookmark keeps only itemId (as
 * bookmarkId), the resolved URL and title, excerpt, image URL, favorite, both times and sortId
 * (widened from Int to Long). resolvedId, givenUrl, givenTitle, status, metadata, the three is/has
 * flags and wordCount are dropped.
 */
data class PocketBookmark(
    @SerializedName("item_id") var itemId: Long = 0,
    @SerializedName("resolved_id") var resolvedId: Long = 0,
    @SerializedName("given_url") var givenUrl: String,
    @SerializedName("resolved_url") var resolvedUrl: String,
    @SerializedName("time_added") var timeAdded: Long = 0,
    @SerializedName("time_updated") var timeUpdated: Long = 0,
    @SerializedName("sort_id") var sortId: Int = 0,
    @SerializedName("given_title") var givenTitle: String,
    @SerializedName("resolved_title") var resolvedTitle: String,
    @SerializedName("favorite") var favorite: Int = 0,
    @SerializedName("status") var status: Int = 0,
    @SerializedName("excerpt") var excerpt: String,
    @SerializedName("top_image_url") var topImageUrl: String,
    @SerializedName("domain_metadata") var metadata: DomainMetadata? = null,
    @SerializedName("is_article") var isArticle: Int = 0,
    @SerializedName("has_image") var hasImage: Int = 0,
    @SerializedName("has_video") var hasVideo: Int = 0,
    @SerializedName("word_count") var wordCount: Int = 0
) {
    /**
     * Takes the resolved URL and title, not the given ones, and time_updated and time_added as
     * they are. Only a favorite value of 1 counts as liked. folderId is always null.
     */
    fun toBookmark(): Bookmark = Bookmark(
        bookmarkId = itemId,
        url = resolvedUrl,
        title = resolvedTitle,
        excerpt = excerpt,
        imageUrl = topImageUrl,
        folderId = null,
        liked = favorite == 1,
        timeUpdated = timeUpdated,
        timeAdded = timeAdded,
        sortId = sortId.toLong()
    )

}
