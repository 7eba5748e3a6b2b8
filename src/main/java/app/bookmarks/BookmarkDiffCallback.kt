/*
 * Tells ListAdapter how two Bookmark lists differ. Items match by bookmarkId, and a matched item
 * is rebound only when one of the compared fields changes. Each check is also logged.
 */
package app.bookmarks

import androidx.recyclerview.widget.DiffUtil
import logging.Logger
import com.jalnevex.leaninstapaper.model.Bookmark

internal object BookmarkDiffCallback : DiffUtil.ItemCallback<Bookmark>() {

    override fun areItemsTheSame(oldItem: Bookmark, newItem: Bookmark): Boolean {
        Logger.log("areItemsTheSame ${oldItem.bookmarkId} and ${newItem.bookmarkId}")
        return oldItem.bookmarkId == newItem.bookmarkId
    }

    /**
     * A change in any field not listed here causes no rebind. For example, two items with id 7 and
     * equal listed fields count as unchanged.
     */
    override fun areContentsTheSame(oldItem: Bookmark, newItem: Bookmark): Boolean {
        Logger.log("areContentsTheSame ${oldItem.bookmarkId} and ${newItem.bookmarkId}")
        return oldItem.bookmarkId == newItem.bookmarkId
                && oldItem.title == newItem.title
                && oldItem.liked == newItem.liked
                && oldItem.progress == newItem.progress
                && oldItem.excerpt == newItem.excerpt
                && oldItem.author == newItem.author
                && oldItem.folderId == newItem.folderId
    }
}
