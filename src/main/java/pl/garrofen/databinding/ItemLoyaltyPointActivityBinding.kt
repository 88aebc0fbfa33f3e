/*
 * Binds one row of loyalty point activity: name, details, date and points labels under a
 * LinearLayout root, produced by inflating the row layout and passing it to bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_loyalty_point_activity.xml. */
class ItemLoyaltyPointActivityBinding private constructor(
    val root: LinearLayout,
    val name: TextView,
    val activityDetails: TextView,
    val date: TextView,
    val points: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemLoyaltyPointActivityBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLoyaltyPointActivityBinding {
            val root = inflater.inflate(R.layout.item_loyalty_point_activity, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root cast throws ClassCastException if the row root is not a LinearLayout; each
         * label is then resolved by id once.
         */
        fun bind(view: View): ItemLoyaltyPointActivityBinding = ItemLoyaltyPointActivityBinding(
            view as LinearLayout,
            view.findViewById(R.id.name),
            view.findViewById(R.id.activityDetails),
            view.findViewById(R.id.date),
            view.findViewById(R.id.points),
        )
    }
}
