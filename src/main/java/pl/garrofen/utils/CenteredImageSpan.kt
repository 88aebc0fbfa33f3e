/*
 * Draws a tinted drawable inline in text, centred on the midpoint between the font's ascent and
 * descent around the baseline.
 */
package pl.garrofen.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** An icon in text, tinted with colorFilter and centred on the text of its line. */
class CenteredImageSpan(context: Context, @DrawableRes drawableRes: Int, colorFilter: Int) : ImageSpan(
    requireNotNull(ContextCompat.getDrawable(context, drawableRes)).mutate().apply {
        /**
         * ImageSpan sizes the span from these bounds, so the icon takes its intrinsic width in the
         * line.
         */
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        /**
         * mutate() above keeps this tint off other users of the same drawable resource.
         */
        setTint(colorFilter)
    }
) {

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val metrics = paint.fontMetricsInt
        // ascent is negative: with ascent -20, descent 6 and baseline y=100, the centre is 100 +
        // (-14)/2 = 93.
        val textCenter = y + (metrics.descent + metrics.ascent) / 2
        canvas.save()
        // Places the top so that the icon's middle falls on textCenter; a 24 px icon gets top 93 -
        // 12 = 81.
        canvas.translate(x, (textCenter - drawable.bounds.height() / 2).toFloat())
        drawable.draw(canvas)
        // Undoes the translation so that later spans draw from the canvas's own origin.
        canvas.restore()
    }
}
