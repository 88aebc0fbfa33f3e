package pl.garrofen.base.ui.recyclerview

import android.graphics.Rect
import android.view.View

import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds spacing around items: on both sides across the scroll axis, and between items and at the
 * outer ends along it. ignoreFirst drops the leading edge gap and ignoreLast drops the trailing
 * one.
 */
class MultiSpacingDecorator(
    @Px private val verticalSpacing: Int,
    @Px private val horizontalSpacing: Int,
    private val orientation: Orientation,
    private val ignoreFirst: Boolean = false,
    private val ignoreLast: Boolean = false
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Without an adapter, the offsets are left unchanged.
        val itemCount = parent.adapter?.itemCount ?: return

        when (orientation) {
            Orientation.VERTICAL -> {
                // set horizontal spacing on both sides
                outRect.left = horizontalSpacing
                outRect.right = horizontalSpacing

                onItemPositionCallback(position, itemCount,
                    onItemBetween = { outRect.bottom = verticalSpacing },
                    onFirstItem = { outRect.top = verticalSpacing },
                    onLastItem = { outRect.bottom = verticalSpacing }
                )
            }
            Orientation.HORIZONTAL -> {
                // set vertical spacing on both sides
                outRect.top = verticalSpacing
                outRect.bottom = verticalSpacing

                onItemPositionCallback(position, itemCount,
                    onItemBetween = { outRect.right = horizontalSpacing },
                    onFirstItem = { outRect.left = horizontalSpacing },
                    onLastItem = { outRect.right = horizontalSpacing }
                )
            }
        }
    }

    /**
     * It is functional method, that based on item adapter position and items total count invoke proper [Unit]
     * function in order to assign spacing to RecyclerView item.
     * RecyclerView item spacing can be calculated for vertical or horizontal orientation.
     *
     * @param position current adapter position to compare
     * @param totalCount total items in adapter to compare
     * @param onItemBetween callback function to invoke when [position] is before the last item.
     * @param onFirstItem callback function to invoke when [position] is the first item in adapter.
     * @param onLastItem callback function to invoke when [position] is the last item in adapter.
     */
    private fun onItemPositionCallback(
        position: Int,
        totalCount: Int,
        onItemBetween: () -> Unit,
        onFirstItem: () -> Unit,
        onLastItem: () -> Unit
    ) {
        // assigning item position spacing
        if (!ignoreFirst && position == 0) onFirstItem()

        // Only the trailing side is set between items, so neighbours are separated by one spacing,
        // not two. With vertical spacing 8 and 3 items: tops 8/0/0 and bottoms 8/8/8. A single
        // item gets only the first and last callbacks.
        if (position < totalCount - 1) onItemBetween()

        if (!ignoreLast && position == totalCount - 1) onLastItem()
    }

    /**
     * The orientation is the scroll axis, and it decides which spacing repeats between items.
     */
    enum class Orientation { VERTICAL, HORIZONTAL }
}
