/*
 * Wraps the inflated item_order_details_header layout, whose root is a single TextView, so callers
 * get that view typed; both inflate forms end in bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_order_details_header.xml. */
class ItemOrderDetailsHeaderBinding private constructor(
    val root: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemOrderDetailsHeaderBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOrderDetailsHeaderBinding {
            // Inflates with attachToParent false so the parent still supplies layout params, then
            // adds the view itself only when asked; a null parent means nothing is added.
            val root = inflater.inflate(R.layout.item_order_details_header, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View): ItemOrderDetailsHeaderBinding = ItemOrderDetailsHeaderBinding(
            view as TextView,
        )
    }
}
