/*
 * Inflates its row layout into itself and sets the icon and title from the view's XML attributes.
 */
package pl.garrofen.base.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.withStyledAttributes
import pl.garrofen.databinding.ViewCardRowButtonBinding

/** A tappable row of a card: icon (android:icon), title (android:title) and an arrow. */
class CardRowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    internal val binding = ViewCardRowButtonBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * This runs after binding is assigned, because Kotlin runs initialisers and init blocks in the
     * order they are written.
     */
    init {
        context.withStyledAttributes(attrs, intArrayOf(android.R.attr.icon, android.R.attr.title)) {
            // Index 0 is the icon and 1 is the title, matching the array above; a missing
            // attribute gives null, which leaves the image or text empty.
            binding.icon.setImageDrawable(getDrawable(0))
            binding.title.text = getText(1)
        }
    }
}
