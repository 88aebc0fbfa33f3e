/*
 * Asks the backend whether a login is still free. The suspend service posts the request to the
 * endpoint address. defaultApiCall, given the session manager and the base class's gson, runs the
 * call and wraps the outcome in an ApiResult.
 */
package pl.garrofen.feature.common.deliveryaddress.repository

import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.data.api.ApiResult
import pl.garrofen.data.api.defaultApiCall
import pl.garrofen.feature.deliveryaddress.ui.zoneddetails.model.CheckUserLoginRequest
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface DeliveryAddressRepository {
    /** Success when no account uses the login yet; an error (412) when one does. */
    suspend fun checkUserLogin(request: CheckUserLoginRequest): ApiResult<Unit, ApiException>
}

interface DeliveryAddressService {
    /**
     * Returns Unit, so only the status matters: a non-2xx status, such as the 412 for a taken
     * login, makes this suspend call throw an HttpException for defaultApiCall to handle.
     */
    @POST
    suspend fun checkUserLogin(@Url url: String, @Body request: CheckUserLoginRequest)
}

class DeliveryAddressRepositoryImpl @Inject constructor(
    private val deliveryAddressService: DeliveryAddressService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), DeliveryAddressRepository {
    override suspend fun checkUserLogin(request: CheckUserLoginRequest): ApiResult<Unit, ApiException> =
        defaultApiCall(sessionManager, gson) {
            deliveryAddressService.checkUserLogin(getEndpointUrl("users/login-availability"), request)
        }
}
