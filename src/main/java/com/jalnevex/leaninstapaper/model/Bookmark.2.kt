package com.jalnevex.leaninstapaper.model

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
fun List<Bookmark>.onlyPendingDownload() = this.filter { it.state == 0 }
fun List<Bookmark>.onlyPendingLike() = this.filter { it.pendingLike }
fun List<Bookmark>.onlyPendingMove() = this.filter { it.pendingMove }

/**
 * Bookmarks whose computeHave gives null are dropped, so an empty list yields an empty string.
 */
fun List<Bookmark>.computeHave() = mapNotNull { it.computeHave() }.joinToString(",")
