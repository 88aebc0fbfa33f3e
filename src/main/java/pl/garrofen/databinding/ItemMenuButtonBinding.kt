/*
 * Wraps item_menu_button, whose entire layout is one Button, so the binding holds only that root.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import pl.garrofen.R

/** Hand-written view binding of item_menu_button.xml. */
class ItemMenuButtonBinding private constructor(
    val root: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemMenuButtonBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemMenuButtonBinding {
            val root = inflater.inflate(R.layout.item_menu_button, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * No child lookup is needed; the cast throws if the inflated root is not a Button.
         */
        fun bind(view: View): ItemMenuButtonBinding = ItemMenuButtonBinding(
            view as Button,
        )
    }
}
