/*
 * Converts a network contact response into the UI contact model. Null or blank contact links
 * become null, and null street, city, opening hours and contact text become empty strings. The
 * company id and coordinates pass through unchanged.
 */
package pl.garrofen.feature.contact

import javax.inject.Inject
import pl.garrofen.feature.contact.network.model.NetworkContactResponse
import pl.garrofen.feature.contact.ui.model.UiContact
import pl.garrofen.utils.mapper.NetworkMapper

class ContactMapper @Inject constructor() : NetworkMapper<NetworkContactResponse, UiContact> {
    override fun mapFromNetwork(response: NetworkContactResponse): UiContact {
        return with(response) {
            // Arguments are positional, so their order must follow the UiContact constructor
            // exactly. For example, a phone of "  " becomes null, while a null city becomes an
            // empty string.
            UiContact(
                companyId,
                contact.phone.takeIf { !it.isNullOrBlank() },
                contact.email.takeIf { !it.isNullOrBlank() },
                contact.website.takeIf { !it.isNullOrBlank() },
                contact.facebook.takeIf { !it.isNullOrBlank() },
                contact.instagram.takeIf { !it.isNullOrBlank() },
                contact.youtube.takeIf { !it.isNullOrBlank() },
                contact.whatsapp.takeIf { !it.isNullOrBlank() },
                contact.tiktok.takeIf { !it.isNullOrBlank() },
                contact.messenger.takeIf { !it.isNullOrBlank() },
                contact.dietician.takeIf { !it.isNullOrBlank() },
                address.street ?: "",
                address.city ?: "",
                address.longitude,
                address.latitude,
                address.openHours ?: "",
                contact.contactData ?: ""
            )
        }
    }
}
