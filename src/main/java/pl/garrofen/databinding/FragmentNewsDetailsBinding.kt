/*
 * Binds fragment_news_details: the toolbar, a content block with image, title, date and body, a
 * progress bar and an error view. The body is a ProgressWebView, the wrapper with its own progress
 * bar, not a plain WebView. bind finds every view by id, and the inflate overloads only build the
 * root.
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
import pl.garrofen.base.ui.view.webview.ProgressWebView

/** Hand-written view binding of fragment_news_details.xml. */
class FragmentNewsDetailsBinding private constructor(
    val root: View,
    val toolbar: CustomToolbar,
    val newsDetailsChildLayout: View,
    val newsDetailsImageView: ImageView,
    val newsTitleTextView: TextView,
    val newsDateTextView: TextView,
    val newsWebView: ProgressWebView,
    val progressBar: ProgressBar,
    val errorView: ErrorView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentNewsDetailsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNewsDetailsBinding {
            // The view is inflated unattached, so the returned view is the layout root; a parent
            // only lends it layout params.
            val root = inflater.inflate(R.layout.fragment_news_details, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each findViewById infers its type from the constructor parameter, so newsWebView must be
         * a ProgressWebView in the layout.
         */
        fun bind(view: View) = FragmentNewsDetailsBinding(
            view,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.newsDetailsChildLayout),
            view.findViewById(R.id.newsDetailsImageView),
            view.findViewById(R.id.newsTitleTextView),
            view.findViewById(R.id.newsDateTextView),
            view.findViewById(R.id.newsWebView),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.errorView),
        )
    }
}
