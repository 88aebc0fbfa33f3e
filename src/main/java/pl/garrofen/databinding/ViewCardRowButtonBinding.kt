/*
 * Binds a card row button: a LinearLayout with a leading icon, a title and a trailing arrow image.
 * The three children are found once in bind and held as typed fields.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of view_card_row_button.xml. */
class ViewCardRowButtonBinding private constructor(
    val root: LinearLayout,
    val icon: ImageView,
    val title: TextView,
    val arrow: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ViewCardRowButtonBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewCardRowButtonBinding {
            // Inflating with attach false then adding by hand keeps the parent's layout params; a
            // null parent or attachToParent false leaves the view detached.
            val root = inflater.inflate(R.layout.view_card_row_button, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout, otherwise the cast throws ClassCastException before any
         * lookup runs.
         */
        fun bind(view: View): ViewCardRowButtonBinding = ViewCardRowButtonBinding(
            view as LinearLayout,
            view.findViewById(R.id.icon),
            view.findViewById(R.id.title),
            view.findViewById(R.id.arrow),
        )
    }
}
