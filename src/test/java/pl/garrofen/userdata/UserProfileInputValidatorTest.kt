/*
 * Table test of single-input rules. Each call builds a fresh validator with an empty model and a
 * country code, validates one input, and reads that key's error resource id from the validations
 * value, where null means the input passed. The cases show that the rules depend on the country.
 * For example, "+49…" fails as a phone under "pl" but passes under "de", and a NIP with a wrong
 * final digit fails while the correct one passes, with or without dashes.
 */
package pl.garrofen.userdata

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.R
import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputValidator
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputs
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputs.EMAIL
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputs.FIRST_NAME
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputs.NIP_NUMBER
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputs.PHONE
import pl.garrofen.feature.userdata.ui.validator.UserProfileModel

@RunWith(RobolectricTestRunner::class)
class UserProfileInputValidatorTest {

    /**
     * Returns null when the key has no error; the cast assumes errors are resource-based strings.
     */
    private fun error(countryCode: String, key: UserProfileInputs, text: String): Int? =
        UserProfileInputValidator(UserProfileModel(), countryCode).run {
            validateInput(key, text)
            (validations.value!![key] as RString.Res?)?.id
        }

    @Test
    fun rulesPerInputAndCountry() {
        val phone = R.string.globalerrorsincorrectPhone
        val nip = R.string.globalerrorsincorrectNip
        assertEquals(R.string.globalerrorsinputRequired, error("pl", FIRST_NAME, "  "))
        // Surrounding spaces do not make an email invalid.
        assertEquals(null, error("pl", EMAIL, " anna@example.com "))
        assertEquals(R.string.globalerrorsincorrectEmail, error("pl", EMAIL, "anna@example"))
        assertEquals(null, error("pl", PHONE, "+48 600-100-200"))
        // Eight digits are too short for a Polish number, while nine digits with spaces and dashes
        // pass.
        assertEquals(phone, error("pl", PHONE, "60010020"))
        assertEquals(phone, error("pl", PHONE, "+49600100200"))
        assertEquals(null, error("de", PHONE, "+49 1511 2345678"))
        assertEquals(phone, error("de", PHONE, "12345"))
        assertEquals(null, error("pl", NIP_NUMBER, "526-025-02-74"))
        // This differs from the valid NIP above only in its last digit, so the rule checks more
        // than length and digit count.
        assertEquals(nip, error("pl", NIP_NUMBER, "5260250275"))
        // Under "de" a prefixed value with letters passes, so the Polish NIP rule is not applied
        // there.
        assertEquals(null, error("de", NIP_NUMBER, "DE123456789"))
    }
}
