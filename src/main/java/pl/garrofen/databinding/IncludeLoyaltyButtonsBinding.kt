/*
 * Gives typed handles to three CardRowButton rows of include_loyalty_buttons; it can inflate the
 * layout itself or, through bind, wrap an already included copy such as the one found by
 * ItemLoyaltyProgramHeaderBinding.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import pl.garrofen.base.ui.view.CardRowButton
import pl.garrofen.R

/** Hand-written view binding of include_loyalty_buttons.xml. */
class IncludeLoyaltyButtonsBinding private constructor(
    val root: LinearLayout,
    val rewards: CardRowButton,
    val referrals: CardRowButton,
    val regulations: CardRowButton,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): IncludeLoyaltyButtonsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): IncludeLoyaltyButtonsBinding {
            val root = inflater.inflate(R.layout.include_loyalty_buttons, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The view passed in must be a LinearLayout holding all three ids; the cast throws
         * ClassCastException otherwise.
         */
        fun bind(view: View): IncludeLoyaltyButtonsBinding = IncludeLoyaltyButtonsBinding(
            view as LinearLayout,
            view.findViewById(R.id.rewards),
            view.findViewById(R.id.referrals),
            view.findViewById(R.id.regulations),
        )
    }
}
