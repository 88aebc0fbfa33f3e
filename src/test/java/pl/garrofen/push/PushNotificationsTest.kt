/*
 * Feeds push messages of each known type into the app's Firebase messaging service and checks the
 * notification it posts. Each notification must have the body text, a registered channel, and a
 * tap intent that deep links into HomeActivity with the expected destination ids and argument.
 * Notifications are read from Robolectric's NotificationManager shadow. Each push must add exactly
 * one new notification, and messages with an unknown type or no type must add none.
 */
package pl.garrofen.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.garrofen.R
import pl.garrofen.feature.main.HomeActivity
import pl.garrofen.feature.mydiet.ui.home.MyDietFragmentNotificationArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsType

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so every read returns the notifications posted so far.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun eachPushTypeOpensItsDestinationAndUnknownOrMissingTypesShowNothing() {
        // Creates the service and runs its onCreate before messages are delivered to it.
        val service = Robolectric.setupService(pl.garrofen.feature.pushnotifications.AltcFirebaseMessagingService::class.java)
        fun push(vararg data: Pair<String, String>) {
            // Notification ids come from the uptime clock: let it tick, so each push gets its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            // Every push carries the body Hello plus the given pairs.
            service.onMessageReceived(
                RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf("body" to "Hello", *data)).build()
            )
        }
        // Each type: the deep link its tap opens in HomeActivity (graph, then destination unless it is
        // the graph's start) and the argument it hands over.
        val expected = listOf(
            "FORM" to (listOf(R.id.more) to ("openSurveys" to true)),
            "NEWS" to (listOf(R.id.news, R.id.newsDetailsFragment) to ("newsDetailsArgs" to NewsDetailsArgs(7L, NewsDetailsType.NEWS))),
            "ENDING_ORDER_NOTIFICATION" to (listOf(R.id.my_diet) to null),
            "GENERAL" to (listOf(R.id.my_diet) to null),
            "DISCOUNT" to (listOf(R.id.my_diet) to ("myDietFragmentNotificationArgs" to MyDietFragmentNotificationArgs(7))),
            "DELIVERY_NOTIFICATION" to (listOf(R.id.my_diet) to null),
        )
        val shown = mutableListOf<Notification>()
        // Each type sends referencedEntityId 7, which NEWS and DISCOUNT hand over in their
        // arguments.
        expected.forEach { (type, target) ->
            push("type" to type, "referencedEntityId" to "7")
            // Subtracting the notifications already seen leaves exactly the one this push posted.
            val notification = (notifications - shown).single()
            shown += notification
            assertEquals(type, "Hello", notification.extras.getString("android.text"))
            // The app registered the channel at start, so Android 8+ shows it.
            assertNotNull(context.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId))
            // The pending intent's saved intent is the one a tap would start.
            val intent = shadowOf(notification.contentIntent).savedIntent
            assertEquals(type, HomeActivity::class.java.name, intent.component!!.className)
            assertEquals(type, target.first, intent.getIntArrayExtra("$NAV:deepLinkIds")!!.toList())
            target.second?.let { (name, value) ->
                val args = intent.getBundleExtra("$NAV:deepLinkExtras") ?: Bundle()
                assertEquals(type, value, args.get(name))
            }
        }
        push("type" to "SOMETHING_ELSE")
        push()
        // The last two pushes added nothing, so the count is still one per known type.
        assertEquals(expected.size, notifications.size)
    }

    private companion object {
        /** Where NavDeepLinkBuilder puts the deep link for the activity's NavController. */
        const val NAV = "android-support-nav:controller"
    }
}
