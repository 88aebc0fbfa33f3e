/*
 * Binds the order data row: a LinearLayout holding the order number, price and payment state text
 * views, each looked up by id once in bind so callers don't repeat findViewById.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_order_details_order_data.xml. */
class ItemOrderDetailsOrderDataBinding private constructor(
    val root: LinearLayout,
    val orderNumber: TextView,
    val orderPrice: TextView,
    val paymentState: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemOrderDetailsOrderDataBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOrderDetailsOrderDataBinding {
            // Inflating with attach false and adding by hand keeps the parent's layout params
            // either way; with a null parent the add is skipped.
            val root = inflater.inflate(R.layout.item_order_details_order_data, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout or the cast throws ClassCastException; the three ids are
         * searched in its subtree.
         */
        fun bind(view: View): ItemOrderDetailsOrderDataBinding = ItemOrderDetailsOrderDataBinding(
            view as LinearLayout,
            view.findViewById(R.id.orderNumber),
            view.findViewById(R.id.orderPrice),
            view.findViewById(R.id.paymentState),
        )
    }
}
