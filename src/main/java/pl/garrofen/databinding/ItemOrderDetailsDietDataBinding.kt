/*
 * Binds the diet data row of order details: labels for the diet name, owner and dates plus a
 * right-side icon under a LinearLayout root. Both inflate overloads pass the root to bind, which
 * looks up each child once.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_order_details_diet_data.xml. */
class ItemOrderDetailsDietDataBinding private constructor(
    val root: LinearLayout,
    val dietName: TextView,
    val dietOwner: TextView,
    val dietDates: TextView,
    val rightIcon: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemOrderDetailsDietDataBinding = inflate(inflater, null, false)

        /**
         * Inflation uses the parent only for layout params; the explicit addView afterwards
         * attaches the row when attachToParent is true and the parent is not null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOrderDetailsDietDataBinding {
            val root = inflater.inflate(R.layout.item_order_details_diet_data, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root cast throws ClassCastException if the row root is not a LinearLayout; rightIcon
         * is resolved by id like the labels.
         */
        fun bind(view: View): ItemOrderDetailsDietDataBinding = ItemOrderDetailsDietDataBinding(
            view as LinearLayout,
            view.findViewById(R.id.dietName),
            view.findViewById(R.id.dietOwner),
            view.findViewById(R.id.dietDates),
            view.findViewById(R.id.rightIcon),
        )
    }
}
