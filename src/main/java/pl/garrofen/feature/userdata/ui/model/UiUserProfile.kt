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
)
