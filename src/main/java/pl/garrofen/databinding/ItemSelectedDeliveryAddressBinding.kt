/*
 * Binds the selected delivery address card: one LinearLayout with text views for the address and
 * its access details (staircase, floor, intercom and gate codes, times, place, notes), the user's
 * contact and company data, and an invoice checkbox. All fifteen views are found once in bind and
 * kept as fields, so screens fill the card without their own lookups.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_selected_delivery_address.xml. */
class ItemSelectedDeliveryAddressBinding private constructor(
    val root: LinearLayout,
    val formattedAddress: TextView,
    val staircase: TextView,
    val floor: TextView,
    val intercomCode: TextView,
    val gateCode: TextView,
    val deliveryTimes: TextView,
    val deliveryPlace: TextView,
    val additionalInformation: TextView,
    val userName: TextView,
    val userEmail: TextView,
    val userPhone: TextView,
    val userCompanyName: TextView,
    val userCompanyNip: TextView,
    val invoiceCheckBox: CheckBox,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemSelectedDeliveryAddressBinding = inflate(inflater, null, false)

        /**
         * Inflated unattached so the parent's layout params apply; added to the parent only for
         * attachToParent true with a non-null parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemSelectedDeliveryAddressBinding {
            val root = inflater.inflate(R.layout.item_selected_delivery_address, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments follow the constructor's parameter order, and each findViewById takes its view
         * type from the parameter it fills, so reordering these lines changes which view lands in
         * which field. The root must be a LinearLayout or the cast throws ClassCastException.
         */
        fun bind(view: View): ItemSelectedDeliveryAddressBinding = ItemSelectedDeliveryAddressBinding(
            view as LinearLayout,
            view.findViewById(R.id.formattedAddress),
            view.findViewById(R.id.staircase),
            view.findViewById(R.id.floor),
            view.findViewById(R.id.intercomCode),
            view.findViewById(R.id.gateCode),
            view.findViewById(R.id.deliveryTimes),
            view.findViewById(R.id.deliveryPlace),
            view.findViewById(R.id.additionalInformation),
            view.findViewById(R.id.userName),
            view.findViewById(R.id.userEmail),
            view.findViewById(R.id.userPhone),
            view.findViewById(R.id.userCompanyName),
            view.findViewById(R.id.userCompanyNip),
            view.findViewById(R.id.invoiceCheckBox),
        )
    }
}
