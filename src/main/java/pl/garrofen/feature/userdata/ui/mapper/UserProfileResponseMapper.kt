/*
 * Turns the backend profile into the UI profile, handing each diet owner to DietOwnerMapper and
 * filling any gap with a default. Every mapped profile has hasSession set to true. logoImage and
 * userRefundableDeposits are not taken from the response, so they stay null.
 */
package pl.garrofen.feature.userdata.ui.mapper

import javax.inject.Inject
import pl.garrofen.feature.common.userprofile.network.model.NetworkUserProfile
import pl.garrofen.feature.userdata.ui.model.UiUserInvoiceData
import pl.garrofen.feature.userdata.ui.model.UiUserProfile
import pl.garrofen.utils.mapper.NetworkMapper

/** Missing texts become blank and missing points zero; the logo is the panel's, set by callers. */
class UserProfileResponseMapper @Inject constructor(
    private val dietOwnerMapper: DietOwnerMapper
) : NetworkMapper<NetworkUserProfile, UiUserProfile> {

    override fun mapFromNetwork(response: NetworkUserProfile): UiUserProfile = with(response) {
        UiUserProfile(
            firstName = firstName.orEmpty(),
            lastName = lastName.orEmpty(),
            email = email.orEmpty(),
            loyaltyPoints = loyaltyPoints ?: 0,
            dietOwners = dietOwners.orEmpty().map(dietOwnerMapper::map),
            phone = phone.orEmpty(),
            hasSession = true,
            invoiceData = invoiceData?.run {
                // Each missing invoice field becomes blank. A missing invoiceData as a whole gives
                // the all-blank UiUserInvoiceData, so the UI profile never holds null invoice
                // data.
                UiUserInvoiceData(
                    companyName.orEmpty(), nipNumber.orEmpty(), city.orEmpty(), postCode.orEmpty(), address.orEmpty()
                )
            } ?: UiUserInvoiceData(),
        )
    }
}
