/*
 * Finds the views of fragment_auto_pay_transaction once, in bind, and keeps them as typed fields.
 * The inflate overloads only create the root, optionally attach it, and pass it to bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import pl.bluemedia.autopay.sdk.views.transaction.APTransactionView
import pl.garrofen.R
import pl.garrofen.base.ui.view.CustomToolbar

/** Hand-written view binding of fragment_auto_pay_transaction.xml. */
class FragmentAutoPayTransactionBinding private constructor(
    val root: View,
    val toolbar: CustomToolbar,
    val progressBar: ProgressBar,
    val contentLayout: View,
    val transactionView: APTransactionView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentAutoPayTransactionBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAutoPayTransactionBinding {
            // attachToRoot is false even when attaching, so the returned view is the layout's root
            // rather than the parent.
            val root = inflater.inflate(R.layout.fragment_auto_pay_transaction, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each findViewById takes its type argument from the matching constructor parameter and
         * searches the root and its descendants.
         */
        fun bind(view: View): FragmentAutoPayTransactionBinding = FragmentAutoPayTransactionBinding(
            view,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.contentLayout),
            view.findViewById(R.id.transactionView),
        )
    }
}
