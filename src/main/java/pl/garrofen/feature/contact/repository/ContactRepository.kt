/*
 * Loads the company contact data as an Rx Single. The implementation builds the "company/contact"
 * address with getEndpointUrl. It then passes the service's Single through three transformers from
 * NetworkRepository, in this order: network exceptions, response unpacking with error handling,
 * and session expiry.
 */
package pl.garrofen.feature.contact.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.contact.network.model.NetworkContactResponse
import pl.garrofen.feature.contact.network.service.ContactService

interface ContactRepository {
    /** The logged-in user's company contact data. */
    fun getCompanyContactData(): Single<NetworkContactResponse>
}

class ContactRepositoryImpl @Inject constructor(
    private val contactService: ContactService,
    override val sessionManager: SessionManager
) : NetworkRepository(), ContactRepository {

    /**
     * The service gives Single<Response<...>> while this returns Single<NetworkContactResponse>,
     * so the unpacking step turns the Response into its body. handleNetworkExceptions still works
     * on the wrapped Response.
     */
    override fun getCompanyContactData(): Single<NetworkContactResponse> =
        contactService.getCompanyContactData(getEndpointUrl("company/contact"))
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
}
