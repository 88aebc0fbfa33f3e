/*
 * Binds an order details card that contains a web view, keeping the CardView root and the WebView
 * found inside it.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.cardview.widget.CardView
import pl.garrofen.R

/** Hand-written view binding of item_order_details_card_web_view.xml. */
class ItemOrderDetailsCardWebViewBinding private constructor(
    val root: CardView,
    val webView: WebView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemOrderDetailsCardWebViewBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOrderDetailsCardWebViewBinding {
            val root = inflater.inflate(R.layout.item_order_details_card_web_view, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * webView is the platform WebView type here, not the ProgressWebView used by other
         * bindings, and the root must be a CardView for the cast to succeed.
         */
        fun bind(view: View): ItemOrderDetailsCardWebViewBinding = ItemOrderDetailsCardWebViewBinding(
            view as CardView,
            view.findViewById(R.id.webView),
        )
    }
}
