/*
 * Gives typed references to a menu dish row: selection checkbox, labels, a counter container with
 * decrement and increment buttons, and expand, exchange and rate buttons. The inflate overloads
 * produce the row root and bind resolves each child once, so an adapter can keep one binding per
 * row view instead of searching repeatedly.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_menu_dish.xml. */
class ItemMenuDishBinding private constructor(
    val root: LinearLayout,
    val selectCheckBox: CheckBox,
    val dishName: TextView,
    val dishDescription: TextView,
    val dishRating: TextView,
    val selectionCount: TextView,
    val counter: LinearLayout,
    val decrementButton: Button,
    val incrementButton: Button,
    val expandButton: Button,
    val exchangeButton: Button,
    val rateButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemMenuDishBinding = inflate(inflater, null, false)

        /**
         * The parent, if any, only supplies layout params during inflation; the row is added to it
         * only when attachToParent is true and parent is non-null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemMenuDishBinding {
            val root = inflater.inflate(R.layout.item_menu_dish, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * counter is bound as a LinearLayout, while the decrement and increment buttons are looked
         * up from the row root, not from counter; the root cast throws unless the row root is a
         * LinearLayout.
         */
        fun bind(view: View): ItemMenuDishBinding = ItemMenuDishBinding(
            view as LinearLayout,
            view.findViewById(R.id.selectCheckBox),
            view.findViewById(R.id.dishName),
            view.findViewById(R.id.dishDescription),
            view.findViewById(R.id.dishRating),
            view.findViewById(R.id.selectionCount),
            view.findViewById(R.id.counter),
            view.findViewById(R.id.decrementButton),
            view.findViewById(R.id.incrementButton),
            view.findViewById(R.id.expandButton),
            view.findViewById(R.id.exchangeButton),
            view.findViewById(R.id.rateButton),
        )
    }
}
