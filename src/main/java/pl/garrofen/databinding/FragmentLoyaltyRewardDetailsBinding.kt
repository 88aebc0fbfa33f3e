/*
 * Binds fragment_loyalty_reward_details, keeping the toolbar and the two text views for points and
 * description under a LinearLayout root. The lookups happen once, in bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.R

/** Hand-written view binding of fragment_loyalty_reward_details.xml. */
class FragmentLoyaltyRewardDetailsBinding private constructor(
    val root: LinearLayout,
    val toolbar: CustomToolbar,
    val points: TextView,
    val description: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentLoyaltyRewardDetailsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoyaltyRewardDetailsBinding {
            // The view is inflated unattached; the parent, when given, only shapes the root's
            // layout params.
            val root = inflater.inflate(R.layout.fragment_loyalty_reward_details, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * If the root is any class other than LinearLayout, this cast throws ClassCastException.
         */
        fun bind(view: View): FragmentLoyaltyRewardDetailsBinding = FragmentLoyaltyRewardDetailsBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.points),
            view.findViewById(R.id.description),
        )
    }
}
