/*
 * Gives typed access to fragment_news: a swipe-refresh container holding the news list, a progress
 * bar and an error view. bind finds them under a root that stays an untyped View.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pl.garrofen.R
import pl.garrofen.base.ui.view.errorview.ErrorView

/** Hand-written view binding of fragment_news.xml. */
class FragmentNewsBinding private constructor(
    val root: View,
    val newsSwipeRefresh: SwipeRefreshLayout,
    val newsRecyclerView: RecyclerView,
    val progressBar: ProgressBar,
    val newsErrorView: ErrorView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentNewsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNewsBinding {
            // The root is not attached during inflation, so inflate returns the layout's root
            // rather than the parent.
            val root = inflater.inflate(R.layout.fragment_news, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root is not cast, so bind accepts whatever root class the layout has.
         */
        fun bind(view: View) = FragmentNewsBinding(
            view,
            view.findViewById(R.id.newsSwipeRefresh),
            view.findViewById(R.id.newsRecyclerView),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.newsErrorView),
        )
    }
}
