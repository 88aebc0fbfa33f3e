/*
 * Binds the pickup point row, a LinearLayout with the point's name and address text views, looked
 * up once in bind and then held as fields for as long as the binding lives.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_order_details_pickup_point.xml. */
class ItemOrderDetailsPickupPointBinding private constructor(
    val root: LinearLayout,
    val pickupPointName: TextView,
    val pickupPointAddress: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemOrderDetailsPickupPointBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOrderDetailsPickupPointBinding {
            // The parent is passed only for layout params; the view joins it solely through the
            // addView below, when attachToParent is true.
            val root = inflater.inflate(R.layout.item_order_details_pickup_point, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * A root of any other type than LinearLayout makes the cast throw ClassCastException.
         */
        fun bind(view: View): ItemOrderDetailsPickupPointBinding = ItemOrderDetailsPickupPointBinding(
            view as LinearLayout,
            view.findViewById(R.id.pickupPointName),
            view.findViewById(R.id.pickupPointAddress),
        )
    }
}
