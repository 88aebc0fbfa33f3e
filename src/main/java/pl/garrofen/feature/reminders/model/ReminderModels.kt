package pl.garrofen.feature.reminders.model

/** The server-side notifications a user can switch on or off; the name is the request's code. */
enum class NotificationCode {
    ENDING_ORDER_NOTIFICATION,
    DELIVERY_NOTIFICATION,
    MEALS_SELECTION_NOTIFICATION,
}

/** A server notification switch: offered by the company at all, and the user's own choice. */
data class ReminderNotificationState(
    val deliveryNotificationsEnabled: Boolean,
    val userDeliveryNotificationsEnabled: Boolean,
)

/** The permission a reminder warning dialog asks for. */
enum class ReminderDialogContext {
    EXACT_ALARM,
    AUTO_START_PERMISSION,
}
