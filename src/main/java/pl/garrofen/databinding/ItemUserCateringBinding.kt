/*
 * Binds item_user_catering, whose root is a TextView, and exposes it both as root and as
 * cateringName; both inflate forms end in bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_user_catering.xml. */
class ItemUserCateringBinding private constructor(
    val root: TextView,
    val cateringName: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ItemUserCateringBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemUserCateringBinding {
            // Inflated unattached to keep the parent's layout params; addView runs only when asked
            // and the parent isn't null.
            val root = inflater.inflate(R.layout.item_user_catering, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * A TextView has no children, so findViewById here can only return the root itself, and
         * only when the root carries that id.
         */
        fun bind(view: View): ItemUserCateringBinding = ItemUserCateringBinding(
            view as TextView,
            view.findViewById(R.id.cateringName),
        )
    }
}
