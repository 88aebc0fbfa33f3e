package pl.garrofen.feature.resetpassword.ui.screens.phone

import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.string.RString

class PhoneNumberValidator @Inject constructor() {
    /** The error to show for the typed number (without calling code), or null when it can be sent. */
    fun validate(phone: String): RString? {
        val digits = phone.count { it.isDigit() }
        return when {
            phone.isBlank() -> RString.res(R.string.passworderrorsphoneRequired)
            phone.any { !it.isDigit() && it != ' ' && it != '-' } || digits !in MIN_DIGITS..MAX_DIGITS ->
                RString.res(R.string.passworderrorsphoneInvalid)
            else -> null
        }
    }

    private companion object {
        const val MIN_DIGITS = 6
        const val MAX_DIGITS = 14
    }
}
