package pl.garrofen.feature.common.userprofile.network.model

/** The signed-in user's profile as the backend sends it (users/profile). */
data class NetworkUserProfile(
    val id: Long,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phone: String?,
    val loyaltyPoints: Int?,
    val dietOwners: List<NetworkDietOwner>?,
    val invoiceData: NetworkUserInvoiceData?,
)

/** A person the user orders diets for; [id] is that person's user id. */
data class NetworkDietOwner(
    val id: Long,
    val name: String?,
    val exclusions: List<Long>?,
)

data class NetworkUserInvoiceData(
    val companyName: String?,
    val nipNumber: String?,
    val city: String?,
    val postCode: String?,
    val address: String?,
)

/** The body of a profile update; a null [invoiceData] leaves the stored invoice data as it is. */
data class NetworkUpdateUserProfileRequest(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val invoiceData: NetworkUserInvoiceData?,
)
