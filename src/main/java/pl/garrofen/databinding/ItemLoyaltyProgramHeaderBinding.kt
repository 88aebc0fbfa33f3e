/*
 * Composes the loyalty program header from two nested bindings. bind casts the header root, finds
 * the included points and buttons views by id and passes each to the matching binding's bind, so
 * one inflation yields three linked binding objects over one tree.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import pl.garrofen.R

/** Hand-written view binding of item_loyalty_program_header.xml. */
class ItemLoyaltyProgramHeaderBinding private constructor(
    val root: LinearLayout,
    val points: IncludeLoyaltyPointsBinding,
    val buttons: IncludeLoyaltyButtonsBinding,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemLoyaltyProgramHeaderBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLoyaltyProgramHeaderBinding {
            val root = inflater.inflate(R.layout.item_loyalty_program_header, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each nested bind casts its view to LinearLayout, so the views under points and buttons
         * must both be LinearLayouts as well as the header root.
         */
        fun bind(view: View): ItemLoyaltyProgramHeaderBinding = ItemLoyaltyProgramHeaderBinding(
            view as LinearLayout,
            IncludeLoyaltyPointsBinding.bind(view.findViewById(R.id.points)),
            IncludeLoyaltyButtonsBinding.bind(view.findViewById(R.id.buttons)),
        )
    }
}
