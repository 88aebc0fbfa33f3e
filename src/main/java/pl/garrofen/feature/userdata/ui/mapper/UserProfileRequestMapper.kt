/*
 * Builds the profile update request from the values the user data form sends. Every text is
 * trimmed on the way, including each of the five invoice fields.
 */
package pl.garrofen.feature.userdata.ui.mapper

import javax.inject.Inject
import pl.garrofen.feature.common.userprofile.network.model.NetworkUpdateUserProfileRequest
import pl.garrofen.feature.common.userprofile.network.model.NetworkUserInvoiceData
import pl.garrofen.feature.userdata.ui.model.UiUpdateUserProfile

/** Texts are sent trimmed. */
class UserProfileRequestMapper @Inject constructor() {
    fun map(profile: UiUpdateUserProfile): NetworkUpdateUserProfileRequest = with(profile) {
        NetworkUpdateUserProfileRequest(
            firstName = firstName.trim(),
            lastName = lastName.trim(),
            email = email.trim(),
            phone = phone.trim(),
            invoiceData = invoiceData?.run {
                // A null invoiceData stays null in the request; when present, each field is
                // trimmed and passed in the order shown.
                NetworkUserInvoiceData(companyName.trim(), nipNumber.trim(), city.trim(), postCode.trim(), address.trim())
            },
        )
    }
}
