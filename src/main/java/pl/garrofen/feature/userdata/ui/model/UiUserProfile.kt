package pl.garrofen.feature.userdata.ui.model

import pl.garrofen.feature.common.userprofile.network.model.UserRefundableDeposit

/** The signed-in user's profile as kept in AppPreferences; the defaults stand for "none yet". */
data class UiUserProfile(
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    /** The refundable deposits the user has (paid or not); null when unknown. */
    val userRefundableDeposits: List<UserRefundableDeposit>? = null,
    val loyaltyPoints: Int = 0,
    val dietOwners: List<UiDietOwner> = emptyList(),
    val logoImage: String? = null,
    val phone: String = "",
    /** True once the profile came from the backend with the user's session. */
    val hasSession: Boolean = false,
    val invoiceData: UiUserInvoiceData = UiUserInvoiceData(),
)

/** The company data the user's invoices are made out to; blank when none is set. */
data class UiUserInvoiceData(
    val companyName: String = "",
    val nipNumber: String = "",
    val city: String = "",
    val postCode: String = "",
    val address: String = "",
)
