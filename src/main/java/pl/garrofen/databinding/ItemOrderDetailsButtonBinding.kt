/*
 * Wraps item_order_details_button, a layout made of a single Button that serves as the root.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import pl.garrofen.R

/** Hand-written view binding of item_order_details_button.xml. */
class ItemOrderDetailsButtonBinding private constructor(
    val root: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemOrderDetailsButtonBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOrderDetailsButtonBinding {
            val root = inflater.inflate(R.layout.item_order_details_button, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast is the only check made: a root that is not a Button throws ClassCastException.
         */
        fun bind(view: View): ItemOrderDetailsButtonBinding = ItemOrderDetailsButtonBinding(
            view as Button,
        )
    }
}
