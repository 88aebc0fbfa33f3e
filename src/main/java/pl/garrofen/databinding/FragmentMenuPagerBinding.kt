/*
 * Binds fragment_menu_pager, a FrameLayout holding the meals list, an error text and a progress
 * bar; bind casts the root and finds the three children once.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.R

/** Hand-written view binding of fragment_menu_pager.xml. */
class FragmentMenuPagerBinding private constructor(
    val root: FrameLayout,
    val mealsRecycler: RecyclerView,
    val errorText: TextView,
    val progressBar: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentMenuPagerBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMenuPagerBinding {
            // attachToRoot false keeps the returned view as the FrameLayout root, which the cast
            // in bind relies on.
            val root = inflater.inflate(R.layout.fragment_menu_pager, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException if the root is not a FrameLayout.
         */
        fun bind(view: View): FragmentMenuPagerBinding = FragmentMenuPagerBinding(
            view as FrameLayout,
            view.findViewById(R.id.mealsRecycler),
            view.findViewById(R.id.errorText),
            view.findViewById(R.id.progressBar),
        )
    }
}
