/*
 * Sends a notification switch to the server through RemindersService and reports only success or
 * failure. The PUT goes to notifications/settings resolved by getEndpointUrl, and its response
 * passes the shared NetworkRepository chain: network errors, then unpacking, then session expiry,
 * in that order.
 */
package pl.garrofen.feature.reminders.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.reminders.network.model.NotificationUpdateRequest
import pl.garrofen.feature.reminders.network.service.RemindersService

interface RemindersRepository {
    fun updateNotificationState(request: NotificationUpdateRequest): Single<Unit>
}

class RemindersRepositoryImpl @Inject constructor(
    private val remindersService: RemindersService,
    override val sessionManager: SessionManager
) : NetworkRepository(), RemindersRepository {

    override fun updateNotificationState(request: NotificationUpdateRequest): Single<Unit> =
        remindersService.updateNotificationState(getEndpointUrl("notifications/settings"), request)
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
}
