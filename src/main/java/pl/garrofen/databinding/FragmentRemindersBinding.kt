/*
 * Holds typed references to the reminders screen, its toolbar, warnings container, switch toggles,
 * the meal recycler and a time label. Inflation always funnels into bind, which casts the root and
 * looks up each child by id once. The returned object keeps no other state.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.R
import pl.garrofen.base.ui.view.CustomToolbar

/** Hand-written view binding of fragment_reminders.xml. */
class FragmentRemindersBinding private constructor(
    val root: LinearLayout,
    val toolbar: CustomToolbar,
    val warningsContainer: LinearLayout,
    val eatMealsSwitch: SwitchCompat,
    val eatMealsRecycler: RecyclerView,
    val rateMealsSwitch: SwitchCompat,
    val rateMealsTime: TextView,
    val endingOrderSwitch: SwitchCompat,
    val deliverySwitch: SwitchCompat,
    val mealsSelectionSwitch: SwitchCompat,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentRemindersBinding = inflate(inflater, null, false)

        /**
         * A non-null parent is passed to the inflater only for layout params; attaching is done
         * separately by addView when attachToParent is true, so a null parent with true leaves the
         * root detached.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentRemindersBinding {
            val root = inflater.inflate(R.layout.fragment_reminders, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast throws ClassCastException if the layout root is not a LinearLayout, and each id
         * below must be present under that root.
         */
        fun bind(view: View): FragmentRemindersBinding = FragmentRemindersBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.warningsContainer),
            view.findViewById(R.id.eatMealsSwitch),
            view.findViewById(R.id.eatMealsRecycler),
            view.findViewById(R.id.rateMealsSwitch),
            view.findViewById(R.id.rateMealsTime),
            view.findViewById(R.id.endingOrderSwitch),
            view.findViewById(R.id.deliverySwitch),
            view.findViewById(R.id.mealsSelectionSwitch),
        )
    }
}
