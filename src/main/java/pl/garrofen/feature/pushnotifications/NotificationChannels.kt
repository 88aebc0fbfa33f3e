package pl.garrofen.feature.pushnotifications

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import pl.garrofen.R

/**
 * Registers the channel AltcNotificationManager posts pushes and reminders to; on Android 8+ a
 * notification for a channel nobody registered is not shown. Called when the app starts.
 */
fun createNotificationChannel(context: Context) {
    val channel = NotificationChannelCompat.Builder(
        context.getString(R.string.notificationnotificationChannelId),
        NotificationManagerCompat.IMPORTANCE_HIGH
    ).setName(context.getString(R.string.notificationnotificationChannelName)).build()
    NotificationManagerCompat.from(context).createNotificationChannel(channel)
}
