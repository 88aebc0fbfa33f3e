/*
 * Gives typed access to the item_order_details_online_payment_options layout, whose whole content
 * is one Spinner; inflate builds the view and bind wraps an existing one.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import pl.garrofen.R

/** Hand-written view binding of item_order_details_online_payment_options.xml. */
class ItemOrderDetailsOnlinePaymentOptionsBinding private constructor(
    val root: Spinner,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemOrderDetailsOnlinePaymentOptionsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOrderDetailsOnlinePaymentOptionsBinding {
            // Always inflated unattached so layout params come from the parent; the manual addView
            // runs only for attachToParent true and a non-null parent.
            val root = inflater.inflate(R.layout.item_order_details_online_payment_options, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must itself be a Spinner, or the cast throws ClassCastException.
         */
        fun bind(view: View): ItemOrderDetailsOnlinePaymentOptionsBinding = ItemOrderDetailsOnlinePaymentOptionsBinding(
            view as Spinner,
        )
    }
}
