/*
 * Wraps fragment_contact: bind looks up each of its views under the root once, and the inflate
 * overloads create that root first and may add it to a parent. The fields never change after
 * construction, so a rebuilt view hierarchy needs a new binding.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import pl.garrofen.R
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.base.ui.view.errorview.ErrorView

/** Hand-written view binding of fragment_contact.xml. */
class FragmentContactBinding private constructor(
    val root: View,
    val toolbar: CustomToolbar,
    val contactContent: View,
    val companyLogo: ImageView,
    val contactDetails: TextView,
    val map: ImageView,
    val progressBar: ProgressBar,
    val errorView: ErrorView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentContactBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentContactBinding {
            // The view is inflated unattached, so the returned view is the layout root; the
            // parent, if any, only supplies layout params.
            val root = inflater.inflate(R.layout.fragment_contact, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments are positional, so they must stay in the constructor's parameter order.
         */
        fun bind(view: View) = FragmentContactBinding(
            view,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.contactContent),
            view.findViewById(R.id.companyLogo),
            view.findViewById(R.id.contactDetails),
            view.findViewById(R.id.map),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.errorView),
        )
    }
}
