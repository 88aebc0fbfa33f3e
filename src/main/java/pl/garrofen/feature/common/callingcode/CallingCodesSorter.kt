package pl.garrofen.feature.common.callingcode

import java.util.Locale
import pl.garrofen.base.ui.data.UiCallingCode

object CallingCodesSorter {
    /** The locale's own country first, the others by country name in the locale's language. */
    fun getSortedByLocale(callingCodes: List<UiCallingCode>, locale: Locale): List<UiCallingCode> =
        callingCodes.sortedWith(
            compareBy<UiCallingCode> { !it.countryCode.equals(locale.country, ignoreCase = true) }
                .thenBy { Locale("", it.countryCode).getDisplayCountry(locale) }
        )
}
