package pl.garrofen.feature.reminders.network.model

import pl.garrofen.feature.reminders.model.NotificationCode

/** Switches one server-side notification of the logged-in user on or off. */
data class NotificationUpdateRequest(
    val name: NotificationCode,
    val active: Boolean,
)
