/*
 * Gives typed access to the toolbar and progress web view of fragment_order_disabled: both inflate
 * overloads build the view tree and pass its root to bind, which looks up the two children by id.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.garrofen.R
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.base.ui.view.webview.ProgressWebView

/** Hand-written view binding of fragment_order_disabled.xml. */
class FragmentOrderDisabledBinding private constructor(
    val root: View,
    val toolbar: CustomToolbar,
    val webView: ProgressWebView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentOrderDisabledBinding = inflate(inflater, null, false)

        /**
         * The layout is always inflated with attachToRoot false, so a non-null parent only
         * supplies layout params; the root is added afterwards only when attachToParent is true,
         * and a null parent adds nothing.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOrderDisabledBinding {
            val root = inflater.inflate(R.layout.fragment_order_disabled, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View): FragmentOrderDisabledBinding = FragmentOrderDisabledBinding(
            view,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.webView),
        )
    }
}
