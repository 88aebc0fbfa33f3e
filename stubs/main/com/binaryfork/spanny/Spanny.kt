/*
 * Stand-in for com.binaryfork:spanny (Spanny 1.0.4, JitPack), which no registry here serves: a
 * SpannableStringBuilder whose constructor and append take the spans to set over the added text.
 */
package com.binaryfork.spanny

import android.text.SpannableStringBuilder
import android.text.Spanned

class Spanny() : SpannableStringBuilder() {

    constructor(text: CharSequence, vararg spans: Any) : this() {
        append(text, *spans)
    }

    override fun append(text: CharSequence?): Spanny = apply { super.append(text) }

    /** Appends text and sets each span over it. */
    fun append(text: CharSequence, vararg spans: Any): Spanny = apply {
        val start = length
        super.append(text)
        spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
