/*
 * Calls the reset-password endpoints: the calling-code list, the accounts linked with a phone
 * number, and the reset SMS. Each method builds its URL with getEndpointUrl and passes the
 * response through unpack, which applies network-exception handling and response unpacking. Unlike
 * the other repositories in this document, no session-expiry step is applied here.
 */
package pl.garrofen.feature.resetpassword.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.common.catalog.network.NetworkCallingCode
import pl.garrofen.feature.common.catalog.network.NetworkCatalogCompany
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ResetPasswordService {
    @GET
    fun getCallingCodes(@Url url: String): Single<Response<List<NetworkCallingCode>>>

    /** The accounts linked with the phone number; 404 when there is none. */
    @POST
    fun findAccountsByPhone(@Url url: String, @Body body: ResetPasswordViaPhoneRequest): Single<Response<List<NetworkCatalogCompany>>>

    @POST
    fun sendSms(@Url url: String, @Body body: SendResetPasswordSmsRequest): Single<Response<SendResetPasswordSmsRequest>>
}

data class ResetPasswordViaPhoneRequest(val countryCallingCode: String, val phone: String, val cateringCode: String?)

data class SendResetPasswordSmsRequest(val userId: Long)

/** Password reset at the catering's own backend (the stored endpoint). */
class ResetPasswordRepository @Inject constructor(
    private val service: ResetPasswordService,
    override val sessionManager: SessionManager
) : NetworkRepository() {

    /**
     * One GET; the list comes back unchanged.
     */
    fun getCallingCodes(): Single<List<NetworkCallingCode>> =
        service.getCallingCodes(getEndpointUrl("v1/mobilny-catering/calling-codes")).unpack()

    /**
     * A 404 for an unknown number surfaces as an error of the returned Single after unpacking.
     */
    fun findAccountsByPhone(body: ResetPasswordViaPhoneRequest): Single<List<NetworkCatalogCompany>> =
        service.findAccountsByPhone(getEndpointUrl("v1/mobilny-catering/reset-password/phone"), body).unpack()

    /**
     * Callers pass only the user id; the request body is built here.
     */
    fun sendSms(userId: Long): Single<SendResetPasswordSmsRequest> =
        service.sendSms(getEndpointUrl("v1/mobilny-catering/reset-password/sms"), SendResetPasswordSmsRequest(userId)).unpack()

    /**
     * Explicit type arguments pin both transformers to T, so all three calls share one chain.
     */
    private fun <T> Single<Response<T>>.unpack(): Single<T> =
        compose(handleNetworkExceptions<T>()).compose(unpackResponseAndHandleErrors<T>())
}
