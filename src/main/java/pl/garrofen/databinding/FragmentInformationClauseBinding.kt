/*
 * Keeps typed references to the views of fragment_information_clause, found once in bind. The web
 * view here is a plain WebView, not the ProgressWebView wrapper, so no progress bar comes with it.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.webkit.WebView
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.R

/** Hand-written view binding of fragment_information_clause.xml. */
class FragmentInformationClauseBinding private constructor(
    val root: LinearLayout,
    val toolbar: CustomToolbar,
    val webView: WebView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentInformationClauseBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentInformationClauseBinding {
            val root = inflater.inflate(R.layout.fragment_information_clause, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Casting the root to LinearLayout throws ClassCastException if the layout's root is any
         * other class.
         */
        fun bind(view: View): FragmentInformationClauseBinding = FragmentInformationClauseBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.webView),
        )
    }
}
