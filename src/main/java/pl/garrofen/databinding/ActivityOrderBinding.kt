/*
 * Wraps the root of activity_order as a FragmentContainerView; both inflate overloads end in bind,
 * which does the cast.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import pl.garrofen.R

/** Hand-written view binding of activity_order.xml. */
class ActivityOrderBinding private constructor(
    val root: FragmentContainerView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityOrderBinding = inflate(inflater, null, false)

        /**
         * The parent is passed to inflate for its layout params, but with attachToRoot false; any
         * adding happens just below.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityOrderBinding {
            val root = inflater.inflate(R.layout.activity_order, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View): ActivityOrderBinding = ActivityOrderBinding(view as FragmentContainerView)
    }
}
