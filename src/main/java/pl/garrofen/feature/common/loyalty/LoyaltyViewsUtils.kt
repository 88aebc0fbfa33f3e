package pl.garrofen.feature.common.loyalty

import android.widget.TextView
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.style.StyleProvider

/** Views shared by the loyalty screens. */
class LoyaltyViewsUtils @Inject constructor(private val styleProvider: StyleProvider) {

    /** A points amount already formatted for the company's locale, e.g. "1 500 pts", in the catering's colour. */
    fun showPoints(textView: TextView, formattedPoints: String) {
        textView.text = textView.context.getString(R.string.loyaltyProgrampointsAbbreviation, formattedPoints)
        styleProvider.styleTextViewWithMainColor(textView)
    }
}
