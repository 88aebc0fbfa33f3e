/*
 * Fragment helpers: dp to pixels, and hiding the soft keyboard.
 */
package pl.garrofen.feature.common.extensions

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt

/** dp in pixels. */
fun Fragment.getDp(dp: Float): Float = dp * resources.displayMetrics.density

/**
 * Rounds the result: 3 dp at density 2.75 gives 8.25, so 8.
 */
fun Fragment.getDp(dp: Int): Int = getDp(dp.toFloat()).roundToInt()

fun Fragment.hideSoftKeyboard() {
    // No view means no window token, so there is nothing to hide.
    val view = view ?: return
    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}
