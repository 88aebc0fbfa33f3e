/*
 * Wraps item_menu_text, whose whole layout is a single TextView held as the root.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_menu_text.xml. */
class ItemMenuTextBinding private constructor(
    val root: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemMenuTextBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemMenuTextBinding {
            val root = inflater.inflate(R.layout.item_menu_text, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * There are no children to find; the cast throws if the inflated root is not a TextView.
         */
        fun bind(view: View): ItemMenuTextBinding = ItemMenuTextBinding(
            view as TextView,
        )
    }
}
