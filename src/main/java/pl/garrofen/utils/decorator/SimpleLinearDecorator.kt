/*
 * Adds spacing above every item except the one at adapter position 0, so gaps appear only between
 * items.
 */
package pl.garrofen.utils.decorator

import android.graphics.Rect
import android.view.View
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView

/** Puts `spacing` between the items of a vertical list. */
class SimpleLinearDecorator(@Px private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position (NO_POSITION, -1) also gets no offset.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacing
    }
}
