/*
 * Wraps a reward row's name and points labels; inflation and binding follow the same route as the
 * other row bindings here.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_loyalty_reward.xml. */
class ItemLoyaltyRewardBinding private constructor(
    val root: LinearLayout,
    val name: TextView,
    val points: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemLoyaltyRewardBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLoyaltyRewardBinding {
            val root = inflater.inflate(R.layout.item_loyalty_reward, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout for the cast to succeed; two id lookups follow.
         */
        fun bind(view: View): ItemLoyaltyRewardBinding = ItemLoyaltyRewardBinding(
            view as LinearLayout,
            view.findViewById(R.id.name),
            view.findViewById(R.id.points),
        )
    }
}
