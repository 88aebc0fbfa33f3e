/*
 * Holds the root of activity_loyalty_program as a FragmentContainerView, so callers can reach it
 * without casting.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import pl.garrofen.R

/** Hand-written view binding of activity_loyalty_program.xml. */
class ActivityLoyaltyProgramBinding private constructor(
    val root: FragmentContainerView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLoyaltyProgramBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityLoyaltyProgramBinding {
            val root = inflater.inflate(R.layout.activity_loyalty_program, parent, false)
            // If attachToParent is true but the parent is null, nothing is added and no error is
            // raised.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast throws ClassCastException if the view passed in is not a FragmentContainerView,
         * for example the root of another layout.
         */
        fun bind(view: View): ActivityLoyaltyProgramBinding = ActivityLoyaltyProgramBinding(
            view as FragmentContainerView,
        )
    }
}
