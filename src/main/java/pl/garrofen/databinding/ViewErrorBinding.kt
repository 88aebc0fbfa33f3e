/*
 * Binds the error view, a LinearLayout with an icon and a message text, looked up once in bind and
 * then held as fields.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of view_error.xml. */
class ViewErrorBinding private constructor(
    val root: LinearLayout,
    val errorIcon: ImageView,
    val errorMessage: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ViewErrorBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewErrorBinding {
            // Inflated unattached so the parent's layout params apply; joined to the parent only
            // through the addView below.
            val root = inflater.inflate(R.layout.view_error, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout or the cast throws ClassCastException.
         */
        fun bind(view: View): ViewErrorBinding = ViewErrorBinding(
            view as LinearLayout,
            view.findViewById(R.id.errorIcon),
            view.findViewById(R.id.errorMessage),
        )
    }
}
