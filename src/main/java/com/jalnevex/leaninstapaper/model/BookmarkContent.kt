package com.jalnevex.leaninstapaper.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// Internal model that references the standard InstaPaper bookmark content API response
data class BookmarkContent(
    @Expose @SerializedName("body") val body: String? = null,
    @Expose @SerializedName("og_image") val imageUrl: String? = null,
    @Expose @SerializedName("direction") val direction: String? = null,
    @Expose @SerializedName("source_title") val sourceTitle: String? = null,
    @Expose @SerializedName("first_text") val excerpt: String? = null,
    @Expose @SerializedName("videos") val videos: List<Any>? = null,
    @Expose @SerializedName("author") val author: String? = null,
    @Expose @SerializedName("url") val url: String? = null,
    @Expose @SerializedName("parser") val parser: String? = null,
    @Expose @SerializedName("_unicode") val unicode: Boolean? = null,
    @Expose @SerializedName("is_private_content") val isPrivateContent: Boolean? = null,
    @Expose @SerializedName("words") val words: Int? = null,
    @Expose @SerializedName("images") val images: List<String>? = null,
    @Expose @SerializedName("title") val title: String? = null,
)
