package app.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose rows can be swiped away to archive them.
 */
interface SwipeableAdapter {
    /**
     * Asked for each row before a swipe on it may start.
     */
    fun canSwipe(itemView: RecyclerView.ViewHolder): Boolean

    fun archiveItem(position: Int)
}
