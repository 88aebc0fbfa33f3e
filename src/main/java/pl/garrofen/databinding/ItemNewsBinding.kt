/*
 * Binds a news list item: an image, a title and a date, looked up under the inflated root.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_news.xml. */
class ItemNewsBinding private constructor(
    val root: View,
    val newsImage: ImageView,
    val newsTitle: TextView,
    val newsDate: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemNewsBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemNewsBinding {
            val root = inflater.inflate(R.layout.item_news, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root is kept as a plain View with no cast, so this binding accepts any root type as
         * long as the three ids exist beneath it.
         */
        fun bind(view: View) = ItemNewsBinding(
            view,
            view.findViewById(R.id.newsImage),
            view.findViewById(R.id.newsTitle),
            view.findViewById(R.id.newsDate),
        )
    }
}
