package pl.garrofen.feature.pushnotifications.ui

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.feature.pushnotifications.network.model.NotificationsDeviceDataRequest
import pl.garrofen.feature.pushnotifications.repository.NotificationsRepository

class NotificationProvider @Inject constructor(
    private val notificationsRepository: NotificationsRepository
) {
    /** Sent right after the user panel is fetched; runs on the caller's scheduler. */
    fun sendDeviceDataWithUserPanelRequest(request: NotificationsDeviceDataRequest): Single<*> =
        notificationsRepository.sendDeviceData(request)
}
