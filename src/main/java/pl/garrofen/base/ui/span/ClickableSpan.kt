package pl.garrofen.base.ui.span

import android.text.TextPaint
import android.view.View

/** A clickable text part that keeps its text colour (set by other spans), underlined or not. */
class ClickableSpan(
    private val underline: Boolean,
    private val onClick: () -> Unit
) : android.text.style.ClickableSpan() {

    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = underline
    }
}
