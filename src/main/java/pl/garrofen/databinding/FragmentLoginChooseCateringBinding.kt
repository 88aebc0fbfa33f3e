/*
 * Gives typed access to the toolbar and caterings list of fragment_login_choose_catering, looked
 * up once per binding in bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.R

/** Hand-written view binding of fragment_login_choose_catering.xml. */
class FragmentLoginChooseCateringBinding private constructor(
    val root: LinearLayout,
    val toolbar: CustomToolbar,
    val userCateringsRecycler: RecyclerView,
) {
    companion object {
        /**
         * This overload is for callers that attach the view themselves; without a parent, the
         * root's layout_ attributes are not turned into LayoutParams.
         */
        fun inflate(inflater: LayoutInflater): FragmentLoginChooseCateringBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginChooseCateringBinding {
            val root = inflater.inflate(R.layout.fragment_login_choose_catering, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Casts the root and looks up both children; the arguments follow the constructor's order.
         */
        fun bind(view: View): FragmentLoginChooseCateringBinding = FragmentLoginChooseCateringBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.userCateringsRecycler),
        )
    }
}
