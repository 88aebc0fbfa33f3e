/*
 * Declares the Retrofit call that posts device data and a repository that sends it to a full URL
 * built by getEndpointUrl. The reply goes through three NetworkRepository composers, in order:
 * network exceptions first, then unpacking the response and its errors, and session expiry last.
 */
package pl.garrofen.feature.pushnotifications.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.pushnotifications.network.model.NotificationsDeviceDataRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface NotificationsService {
    @POST
    fun sendDeviceData(
        @Url url: String,
        @Body body: NotificationsDeviceDataRequest
    ): Single<Response<NotificationsDeviceDataRequest>>
}

class NotificationsRepository @Inject constructor(
    private val service: NotificationsService,
    override val sessionManager: SessionManager
) : NetworkRepository() {

    /** Registers the device for the logged-in user's push notifications; the backend answers the stored data. */
    fun sendDeviceData(request: NotificationsDeviceDataRequest): Single<NotificationsDeviceDataRequest> =
        service.sendDeviceData(getEndpointUrl("v1/mobilny-catering/notifications/device-data"), request)
            .compose(handleNetworkExceptions<NotificationsDeviceDataRequest>())
            .compose(unpackResponseAndHandleErrors<NotificationsDeviceDataRequest>())
            .compose(handleSessionExpired<NotificationsDeviceDataRequest>())
}
