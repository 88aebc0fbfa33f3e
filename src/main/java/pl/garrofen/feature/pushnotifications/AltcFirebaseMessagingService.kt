/*
 * Receives Firebase data messages and turns each recognised "type" into one local notification
 * through AltcNotificationManager.showNotification. Each call passes the "body" text and a
 * destination that decides where a tap leads. NEWS and DISCOUNT also pass the numeric
 * "referencedEntityId" and a NewsDetailsType. FORM opens surveys, and every other handled type
 * opens the home screen.
 */
package pl.garrofen.feature.pushnotifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsType

class AltcFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data: MutableMap<String, String> = remoteMessage.data

        // A message without a "type" key is dropped here. A type that matches no branch also shows
        // nothing, because the when has no else branch.
        val type = data["type"] ?: return
        when (type) {
            "FORM" -> {
                AltcNotificationManager.showNotification(
                    this,
                    data["body"],
                    AltcNotificationManager.NotificationIntentDestination.SURVEYS
                )
            }
            "NEWS" -> {
                // A missing id yields null, and that later sends the tap to the home screen
                // instead of news details. A non-numeric value makes toInt throw before any
                // notification is built.
                val newsId = data["referencedEntityId"]?.toInt()
                AltcNotificationManager.showNotification(
                    this,
                    data["body"],
                    AltcNotificationManager.NotificationIntentDestination.NEWS_DETAILS,
                    newsId,
                    NewsDetailsType.NEWS
                )
            }
            "ENDING_ORDER_NOTIFICATION" -> {
                AltcNotificationManager.showNotification(
                    this,
                    data["body"],
                    AltcNotificationManager.NotificationIntentDestination.HOME
                )
            }
            "GENERAL" -> {
                AltcNotificationManager.showNotification(
                    this,
                    data["body"],
                    AltcNotificationManager.NotificationIntentDestination.HOME
                )
            }
            "DISCOUNT" -> {
                // The id is handled the same way as for NEWS. DISCOUNTS routes the tap to the
                // my_diet graph instead of the news details screen.
                val newsId = data["referencedEntityId"]?.toInt()
                AltcNotificationManager.showNotification(
                    this,
                    data["body"],
                    AltcNotificationManager.NotificationIntentDestination.NEWS_DETAILS,
                    newsId,
                    NewsDetailsType.DISCOUNTS
                )
            }
            "DELIVERY_NOTIFICATION" -> {
                AltcNotificationManager.showNotification(
                    this,
                    data["body"],
                    AltcNotificationManager.NotificationIntentDestination.HOME
                )
            }
        }
    }

}
