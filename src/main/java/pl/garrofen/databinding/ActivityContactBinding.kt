/*
 * Wraps the root of activity_contact, the only view it keeps; inflate builds that root from the
 * layout, and bind wraps a view that already exists.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.garrofen.R

/** Hand-written view binding of activity_contact.xml. */
class ActivityContactBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityContactBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityContactBinding {
            // The view is never attached here: a non-null parent only supplies layout params, and
            // the next line does the adding.
            val root = inflater.inflate(R.layout.activity_contact, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View) = ActivityContactBinding(view)
    }
}
