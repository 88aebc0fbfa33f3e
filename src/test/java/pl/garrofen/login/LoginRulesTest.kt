/*
 * Unit checks of three reset-password rules that need no Android runtime. PhoneNumberValidator
 * returns a resource message or null. ResetPasswordNextStepResolver picks which of three callbacks
 * runs. CallingCodesSorter orders calling codes for a locale.
 */
package pl.garrofen.login

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import pl.garrofen.R
import pl.garrofen.base.ui.data.UiCallingCode
import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.common.callingcode.CallingCodesSorter
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering
import pl.garrofen.feature.resetpassword.ui.screens.phone.PhoneNumberValidator
import pl.garrofen.feature.resetpassword.ui.utils.ResetPasswordNextStepResolver

/** Rules of the reset-password screen: phone validation, the step after the lookup, calling-code order. */
class LoginRulesTest {

    @Test
    fun phoneNumberValidation() {
        val validator = PhoneNumberValidator()
        // Blank input gets the required message. Five digits, letters, a leading plus or fifteen
        // digits are invalid. Six to fourteen digits pass, with spaces and dashes allowed between
        // them.
        assertEquals(RString.res(R.string.passworderrorsphoneRequired), validator.validate(" "))
        listOf("600 10", "600a100200", "+48600100200", "123456789012345").forEach {
            assertEquals(it, RString.res(R.string.passworderrorsphoneInvalid), validator.validate(it))
        }
        listOf("600100", "600 100-200", "12345678901234").forEach { assertNull(it, validator.validate(it)) }
    }

    /**
     * The last field is 100 + id, and it is the value the SMS callback receives, so "sms 102"
     * means catering 2 was chosen.
     */
    private fun catering(id: Long, code: String?) = UiUserCatering(id, "C$id", code, "url", 100 + id)

    /**
     * Records as text which callback ran: the SMS path with its value, the list path with the
     * tenant ids offered, or the confirmation.
     */
    private fun next(caterings: List<UiUserCatering>, code: String?): String {
        var step = ""
        ResetPasswordNextStepResolver().resolve(
            caterings, code, { step = "sms $it" }, { list -> step = "list ${list.map { it.tenantId }}" }, { step = "confirmation" }
        )
        return step
    }

    @Test
    fun nextStepAfterThePhoneLookup() {
        val two = listOf(catering(1, "a"), catering(2, "b"))
        // A code that matches one catering goes straight to SMS for that catering. An unknown or
        // null code with several caterings shows the list. A single catering with a null code goes
        // to SMS whatever code is given. No caterings at all goes to confirmation.
        assertEquals("sms 102", next(two, "b"))
        assertEquals("list [1, 2]", next(two, "x"))
        assertEquals("list [1, 2]", next(two, null))
        assertEquals("sms 101", next(listOf(catering(1, null)), "x"))
        assertEquals("confirmation", next(emptyList(), "a"))
    }

    @Test
    fun ownCountryFirstThenByCountryName() {
        // With a Polish locale the own country's code comes first and the rest follow by country
        // name as that locale spells it. With the US locale, +1 leads and the others follow by
        // their English names.
        val codes = listOf(UiCallingCode("+1", "US"), UiCallingCode("+49", "DE"), UiCallingCode("+48", "PL"), UiCallingCode("+420", "CZ"))
        assertEquals(
            listOf("+48", "+420", "+49", "+1"),
            CallingCodesSorter.getSortedByLocale(codes, Locale("pl", "PL")).map { it.countryCallingCode }
        )
        assertEquals(listOf("+1", "+420", "+49", "+48"), CallingCodesSorter.getSortedByLocale(codes, Locale.US).map { it.countryCallingCode })
    }
}
