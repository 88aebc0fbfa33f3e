/*
 * Binds the menu controls row, giving typed access to its list view, grid view and expand all
 * buttons under a LinearLayout root.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import pl.garrofen.R

/** Hand-written view binding of item_menu_controls.xml. */
class ItemMenuControlsBinding private constructor(
    val root: LinearLayout,
    val listViewButton: Button,
    val gridViewButton: Button,
    val expandAllButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemMenuControlsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemMenuControlsBinding {
            val root = inflater.inflate(R.layout.item_menu_controls, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Casting the root first means a non-LinearLayout layout fails with ClassCastException
         * before any button is looked up.
         */
        fun bind(view: View): ItemMenuControlsBinding = ItemMenuControlsBinding(
            view as LinearLayout,
            view.findViewById(R.id.listViewButton),
            view.findViewById(R.id.gridViewButton),
            view.findViewById(R.id.expandAllButton),
        )
    }
}
