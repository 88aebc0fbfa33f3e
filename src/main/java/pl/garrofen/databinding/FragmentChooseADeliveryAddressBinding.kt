/*
 * Gives typed access to the info text and tab layout of fragment_choose_a_delivery_address; bind
 * does the lookups, and both inflate overloads end there.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import pl.garrofen.R

/** Hand-written view binding of fragment_choose_a_delivery_address.xml. */
class FragmentChooseADeliveryAddressBinding private constructor(
    val root: View,
    val infoDeliveryAddress: TextView,
    val tabLayout: TabLayout,
) {
    companion object {
        /**
         * With no parent, the root is neither attached nor given LayoutParams from a container.
         */
        fun inflate(inflater: LayoutInflater): FragmentChooseADeliveryAddressBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentChooseADeliveryAddressBinding {
            val root = inflater.inflate(R.layout.fragment_choose_a_delivery_address, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root stays a plain View, so this accepts any root class.
         */
        fun bind(view: View): FragmentChooseADeliveryAddressBinding = FragmentChooseADeliveryAddressBinding(
            view,
            view.findViewById(R.id.infoDeliveryAddress),
            view.findViewById(R.id.tabLayout),
        )
    }
}
