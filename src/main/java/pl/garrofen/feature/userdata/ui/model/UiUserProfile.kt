package pl.garrofen.feature.userdata.ui.model

/** The signed-in user's profile as kept in AppPreferences; the defaults stand for "none yet". */
data class UiUserProfile(
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val loyaltyPoints: Int = 0,
    val dietOwners: List<UiDietOwner> = emptyList(),
    val logoImage: String? = null,
)
