/*
 * Keeps only the root view of activity_discounts, made either by inflating the layout or by
 * passing an existing view to bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.garrofen.R

/** Hand-written view binding of activity_discounts.xml. */
class ActivityDiscountsBinding private constructor(val root: View) {
    companion object {
        /**
         * There is no parent, so the root's layout_ attributes get no LayoutParams from a
         * container.
         */
        fun inflate(inflater: LayoutInflater): ActivityDiscountsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityDiscountsBinding {
            val root = inflater.inflate(R.layout.activity_discounts, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View) = ActivityDiscountsBinding(view)
    }
}
