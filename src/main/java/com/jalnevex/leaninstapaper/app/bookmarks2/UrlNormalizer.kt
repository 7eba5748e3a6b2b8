package com.jalnevex.leaninstapaper.app.bookmarks2

/**
 * Shared text often holds a title and then the link ("Title https://..."): the link is what is
 * saved. Text without a link is returned as it is.
 */
object UrlNormalizer {
    private val link = Regex("https?://\\S+", RegexOption.IGNORE_CASE)

    /**
     * Only the first link is kept. It runs to the next whitespace, so punctuation right after it
     * stays part of it.
     */
    fun normalize(text: String): String = link.find(text)?.value ?: text
}
