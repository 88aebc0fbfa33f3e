/*
 * Binds a FrameLayout that holds a WebView and a ProgressBar, so screens can show a page and its
 * loading progress from one binding; both inflate forms end in bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import pl.garrofen.R

/** Hand-written view binding of view_progress_web_view.xml. */
class ViewProgressWebViewBinding private constructor(
    val root: FrameLayout,
    val webView: WebView,
    val webViewProgressBar: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ViewProgressWebViewBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewProgressWebViewBinding {
            // Inflating with attach false and adding by hand keeps the parent's layout params;
            // nothing is added when the parent is null.
            val root = inflater.inflate(R.layout.view_progress_web_view, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a FrameLayout, otherwise the cast throws ClassCastException.
         */
        fun bind(view: View): ViewProgressWebViewBinding = ViewProgressWebViewBinding(
            view as FrameLayout,
            view.findViewById(R.id.webView),
            view.findViewById(R.id.webViewProgressBar),
        )
    }
}
