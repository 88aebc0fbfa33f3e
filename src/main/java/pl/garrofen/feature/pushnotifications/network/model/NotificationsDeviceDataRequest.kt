package pl.garrofen.feature.pushnotifications.network.model

/** This device as the backend addresses push notifications to the user. */
data class NotificationsDeviceDataRequest(
    val userId: Long,
    val platform: String,
    val appVersion: String,
    val deviceName: String,
    /** The installation's device id. */
    val identifier: String,
    val language: String,
    val areNotificationsEnabled: Boolean
)
