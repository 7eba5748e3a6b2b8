/*
 * Lets the user swipe a bookmark row left or right to archive it. While the row moves, an
 * accent-colored band with an archive icon fills the space it uncovers. ItemTouchHelper asks
 * getMovementFlags whether a row may move, calls onChildDraw on each frame, and calls onSwiped
 * once the row is gone, which sends the position to the adapter. Start and end of a swipe are
 * passed to the holder as SwipeableViewHolder.
 */
package app.bookmarks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.SwipeableAdapter
import app.ui.SwipeableViewHolder
import com.jalnevex.leaninstapaper.ui.utils.ThemeResolver
import com.jalnevex.leaninstapaper.R

class SwipeToArchiveCallback(
        private val adapter: SwipeableAdapter,
        context: Context
) : ItemTouchHelper.Callback() {

    /**
     * getDrawable may return null, so every use of the icon is null-safe.
     */
    private val archiveIcon = ContextCompat.getDrawable(context, R.drawable.ic_archive_white_24dp)

    /**
     * A missing icon gives sizes of 0, so the layout math below still runs.
     */
    private val iconWidth = archiveIcon?.intrinsicWidth ?: 0
    private val iconHeight = archiveIcon?.intrinsicHeight ?: 0

    /**
     * The band color is resolved once from the theme, set in init and reused on every frame.
     */
    private val accentColor = ThemeResolver.resolveColor(context, R.attr.colorAccent)

    private val background = ColorDrawable()

    // erases the row area when a swipe is canceled
    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private fun clearRect(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
        c?.drawRect(left, top, right, bottom, clearPaint)
    }

    init {
        // background
        background.color = accentColor
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // not used
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The adapter position is read when the swipe completes, so it matches the row's current
        // place in the list.
        adapter.archiveItem(viewHolder.adapterPosition)
    }

    /**
     * Only the start of a swipe is reported here; the return to idle goes through clearView.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // notify
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (viewHolder as SwipeableViewHolder?)?.onItemSelected()
        }

        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The cast has no null check, so every row that is swiped must implement
        // SwipeableViewHolder or it throws.
        super.clearView(recyclerView, viewHolder)
        (viewHolder as SwipeableViewHolder).onItemClear()
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Returning 0 blocks both drag and swipe for the row; otherwise drag is off and swipes
        // toward START and END are allowed.
        return if (!adapter.canSwipe(viewHolder)) {
            0
        } else {
            ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.END or ItemTouchHelper.START)
        }
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {

        val itemView = viewHolder.itemView
        val itemHeight = itemView.bottom - itemView.top
        // A zero offset with no finger down means the row has settled back, as after a swipe that
        // fell short.
        val isCanceled = dX == 0f && !isCurrentlyActive

        if (isCanceled) {
            clearRect(c, itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }

        // draw icon
        val iconTop = itemView.top + (itemHeight - iconHeight) / 2
        val iconBottom = iconTop + iconHeight

        // The margin equals the icon height. For example, an icon 24 pixels high in a 100-pixel
        // row starts 38 pixels below the row's top.
        val iconMargin = iconHeight
        val iconLeft: Int
        val iconRight: Int

        // other direction
        if (dX < 0) {
            // On a leftward swipe (dX < 0) the band runs from right + dX to right. For example, dX
            // -150 on a row ending at 1080 fills 930 to 1080, and a 24-pixel icon spans 1032 to
            // 1056.
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            iconLeft = itemView.right - iconMargin - iconWidth
            iconRight = itemView.right - iconMargin
        } else {
            background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
            // iconLeft is an absolute x, so on a rightward swipe the icon sits iconMargin pixels
            // from the canvas's left edge.
            iconLeft = iconMargin
            iconRight = iconMargin + iconWidth
        }

        // The band is drawn before the icon so the icon shows on top of it.
        background.draw(c)

        if (dX < 0) {
            archiveIcon?.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            archiveIcon?.draw(c)
        } else {
            archiveIcon?.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            archiveIcon?.draw(c)
        }
        // The default drawing moves the row by dX, uncovering the band and icon drawn above.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    /* overrides */
    override fun isLongPressDragEnabled() = false

    /**
     * Swipes start straight from touch, while getMovementFlags still decides for each row.
     */
    override fun isItemViewSwipeEnabled() = true
}
