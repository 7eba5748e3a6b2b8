@file:JvmName("TimeUtils")

package app.bookmarks2

/** Returns whether the given timestamp is more than [diffMs] earlier than now. */
fun isExpired(timestampMs: Long, diffMs: Long): Boolean
        = (System.currentTimeMillis() - timestampMs) > diffMs
