/*
 * Flattened contact and address for the screen. Street, city, openHours and contactData are
 * non-null here, so ContactFragment filters them as plain strings.
 */
package pl.garrofen.feature.contact.ui.model

data class UiContact(
    val companyId: Int,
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
    val street: String,
    val city: String,
    val longitude: Double?,
    val latitude: Double?,
    val openHours: String,
    val contactData: String
)
