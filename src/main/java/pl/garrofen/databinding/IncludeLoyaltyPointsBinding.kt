/*
 * Binds the two text rows of include_loyalty_points, either after inflating the layout or, via
 * bind, on an included copy inside another layout.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of include_loyalty_points.xml. */
class IncludeLoyaltyPointsBinding private constructor(
    val root: LinearLayout,
    val pointsAndAmount: TextView,
    val pointsExchangeRate: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): IncludeLoyaltyPointsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): IncludeLoyaltyPointsBinding {
            val root = inflater.inflate(R.layout.include_loyalty_points, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Requires a LinearLayout root; ItemLoyaltyProgramHeaderBinding calls this with the view
         * it finds under its points id, so that view must meet the same requirement.
         */
        fun bind(view: View): IncludeLoyaltyPointsBinding = IncludeLoyaltyPointsBinding(
            view as LinearLayout,
            view.findViewById(R.id.pointsAndAmount),
            view.findViewById(R.id.pointsExchangeRate),
        )
    }
}
