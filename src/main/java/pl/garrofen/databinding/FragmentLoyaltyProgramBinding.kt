/*
 * Holds typed views of fragment_loyalty_program, including a swipe-refresh container, its list and
 * an error view, under a LinearLayout root. bind finds them by id, and the inflate overloads build
 * the root for it.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.base.ui.view.errorview.ErrorView
import pl.garrofen.R

/** Hand-written view binding of fragment_loyalty_program.xml. */
class FragmentLoyaltyProgramBinding private constructor(
    val root: LinearLayout,
    val toolbar: CustomToolbar,
    val swipeRefresh: SwipeRefreshLayout,
    val pageRecycler: RecyclerView,
    val errorView: ErrorView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentLoyaltyProgramBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoyaltyProgramBinding {
            val root = inflater.inflate(R.layout.fragment_loyalty_program, parent, false)
            // attachToParent with a null parent adds nothing; a non-null parent has already given
            // the root its layout params above.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each findViewById takes its type argument from the constructor parameter, so each
         * field's class fixes what view the id must be.
         */
        fun bind(view: View): FragmentLoyaltyProgramBinding = FragmentLoyaltyProgramBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.swipeRefresh),
            view.findViewById(R.id.pageRecycler),
            view.findViewById(R.id.errorView),
        )
    }
}
