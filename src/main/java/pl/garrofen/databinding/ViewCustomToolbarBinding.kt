/*
 * Binds the custom toolbar: a LinearLayout with a left action icon, a title and a right action
 * icon, found once in bind so screens can set the title and icon handlers without repeated
 * lookups.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of view_custom_toolbar.xml. */
class ViewCustomToolbarBinding private constructor(
    val root: LinearLayout,
    val leftActionIcon: ImageView,
    val toolbarTitle: TextView,
    val rightActionIcon: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ViewCustomToolbarBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewCustomToolbarBinding {
            // Always inflated unattached so layout params still come from the parent; addView runs
            // only for attachToParent true with a non-null parent.
            val root = inflater.inflate(R.layout.view_custom_toolbar, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Argument order must match the constructor's, since each view type is taken from the
         * parameter it fills; a non-LinearLayout root fails the cast.
         */
        fun bind(view: View): ViewCustomToolbarBinding = ViewCustomToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.leftActionIcon),
            view.findViewById(R.id.toolbarTitle),
            view.findViewById(R.id.rightActionIcon),
        )
    }
}
