/*
 * Binds the delivery options row of the menu: the address label and the buttons for changing the
 * address and delivery day, all found under a LinearLayout root.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_menu_delivery_options.xml. */
class ItemMenuDeliveryOptionsBinding private constructor(
    val root: LinearLayout,
    val deliveryAddress: TextView,
    val changeAddressButton: Button,
    val deliveryDayButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemMenuDeliveryOptionsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemMenuDeliveryOptionsBinding {
            val root = inflater.inflate(R.layout.item_menu_delivery_options, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The three lookups run once here, and the binding keeps the results for the life of the
         * object; the root must be a LinearLayout.
         */
        fun bind(view: View): ItemMenuDeliveryOptionsBinding = ItemMenuDeliveryOptionsBinding(
            view as LinearLayout,
            view.findViewById(R.id.deliveryAddress),
            view.findViewById(R.id.changeAddressButton),
            view.findViewById(R.id.deliveryDayButton),
        )
    }
}
