/*
 * Response model of the company contact request: the company id with its contact channels and its
 * address, read by ContactRepository.
 */
package pl.garrofen.feature.contact.network.model

/** The company's contact data and address. */
data class NetworkContactResponse(
    val companyId: Int,
    val contact: NetworkContact,
    val address: NetworkAddress
)

data class NetworkContact(
    val phone: String?,
    val email: String?,
    val website: String?,
    val facebook: String?,
    val instagram: String?,
    val youtube: String?,
    val whatsapp: String?,
    val tiktok: String?,
    val messenger: String?,
    val dietician: String?,
    val contactData: String?
)

/**
 * Every field is nullable. ContactFragment draws the map only when both coordinates are present.
 */
data class NetworkAddress(
    val street: String?,
    val city: String?,
    val openHours: String?,
    val longitude: Double?,
    val latitude: Double?
)
