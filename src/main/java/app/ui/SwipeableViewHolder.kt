package app.ui

/**
 * A row told when a swipe on it starts and when it ends.
 */
interface SwipeableViewHolder {
    /**
     * Each call here is followed by onItemClear when the swipe ends.
     */
    fun onItemSelected()

    fun onItemClear()
}
