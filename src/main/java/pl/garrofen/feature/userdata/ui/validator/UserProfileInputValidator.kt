package pl.garrofen.feature.userdata.ui.validator

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.EnumMap
import pl.garrofen.R
import pl.garrofen.base.ui.string.RString

/** The inputs of the user data form. */
enum class UserProfileInputs { FIRST_NAME, LAST_NAME, EMAIL, PHONE, COMPANY_NAME, NIP_NUMBER, CITY, POST_CODE, ADDRESS }

/** The form's validation state: the error of each input checked so far, null while it is valid. */
class UserProfileModel {
    val errors: MutableMap<UserProfileInputs, RString?> = EnumMap(UserProfileInputs::class.java)

    val isValid: Boolean get() = errors.values.all { it == null }
}

/**
 * Checks each input as the user finishes it; [countryCode] (lowercase) picks the phone and NIP
 * rules. Call on the main thread.
 */
class UserProfileInputValidator(private val model: UserProfileModel, private val countryCode: String) {

    private val _validations = MutableLiveData<Map<UserProfileInputs, RString?>>(model.errors.toMap())

    /** The error of every input checked so far (null: valid). */
    val validations: LiveData<Map<UserProfileInputs, RString?>> = _validations

    fun validateInput(key: UserProfileInputs, text: String) {
        model.errors[key] = errorOf(key, text.trim())
        _validations.value = model.errors.toMap()
    }

    private fun errorOf(key: UserProfileInputs, text: String): RString? = when {
        text.isBlank() -> RString.res(R.string.globalerrorsinputRequired)
        key == UserProfileInputs.EMAIL && !Patterns.EMAIL_ADDRESS.matcher(text).matches() ->
            RString.res(R.string.globalerrorsincorrectEmail)
        key == UserProfileInputs.PHONE && !phoneRegex().matches(text.replace(SEPARATORS, "")) ->
            RString.res(R.string.globalerrorsincorrectPhone)
        key == UserProfileInputs.NIP_NUMBER && !isNipValid(text) -> RString.res(R.string.globalerrorsincorrectNip)
        else -> null
    }

    /** Polish numbers have nine digits (after an optional +48); elsewhere 6 to 15 digits. */
    private fun phoneRegex() = if (countryCode == "pl") Regex("(\\+48)?\\d{9}") else Regex("\\+?\\d{6,15}")

    private fun isNipValid(text: String) =
        if (countryCode == "pl") NipValidator.isNipValid(text) else text.length <= 50

    private companion object {
        val SEPARATORS = Regex("[\\s-]")
    }
}
