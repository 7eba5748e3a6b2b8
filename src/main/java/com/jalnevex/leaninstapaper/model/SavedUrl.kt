/*
 * Pairs a URL with an optional integer id, which defaults to null.
 */
package com.jalnevex.leaninstapaper.model

data class SavedUrl(
    val id: Int? = null,
    val url: String
)
