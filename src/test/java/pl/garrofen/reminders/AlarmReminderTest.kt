/*
 * Checks the meal reminder alarms through Robolectric's AlarmManager shadow. When the one
 * scheduled alarm fires, the app refreshes the user panel from the test backend and stores it. It
 * also sets the same alarm for the next day and shows a reminder only if a stored diet delivers
 * today; the helper drives one such firing and awaits those effects. Separately, a change in exact
 * alarm permission rebuilds alarms from the stored reminders, one per checked reminder.
 */
package pl.garrofen.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.garrofen.appPreferences
import pl.garrofen.backend.Backend
import pl.garrofen.feature.main.HomeActivity
import pl.garrofen.feature.reminders.AlarmReminder
import pl.garrofen.feature.reminders.MealsAlarmManager
import pl.garrofen.feature.reminders.model.EatMealReminder
import pl.garrofen.feature.reminders.model.EatMealsReminders
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

@RunWith(RobolectricTestRunner::class)
class AlarmReminderTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val alarmManager = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun firedAlarmIsReArmedForTheNextDayAndNotifiesOnlyOnADeliveryDay() {
        // The backend is shut down at the end of this test only.
        val backend = startBackend().apply { logIn() }
        // Nanoseconds are dropped so the time matches the value parsed back from the alarm's
        // intent extra.
        val first = LocalDateTime.now().plusHours(1).withNano(0)
        // Schedules one alarm for that time.
        MealsAlarmManager(context).createEatMealsReminders(listOf(first))

        // No delivery today: the panel is refreshed and stored, the alarm re-armed, nothing shown.
        val tomorrow = LocalDate.now().plusDays(1).toString()
        fireAndAwaitPanel(backend, tomorrow, first)
        // Gives a late reminder time to appear before the check that none was shown.
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(0, notifications.size)

        // A delivery today: the reminder is shown and opens the app's menu (HomeActivity).
        fireAndAwaitPanel(backend, LocalDate.now().toString(), first.plusDays(1))
        idleUntil { notifications.isNotEmpty() }
        val notification = notifications.single()
        assertEquals("Time for your next meal!", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(HomeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        backend.shutdown()
    }

    @Test
    fun allowingExactAlarmsRecreatesTheCheckedEatMealReminders() {
        appPreferences().apply {
            eatMealsNotifications = true
            // Two of the three reminders are checked; the 11:00 one is not.
            eatMealsReminders = EatMealsReminders(listOf(EatMealReminder(true, LocalTime.of(8, 0)), EatMealReminder(false, LocalTime.of(11, 0)),
                EatMealReminder(true, LocalTime.of(14, 0))))
        }
        // The permission change broadcast makes the app schedule the checked reminders again.
        context.sendBroadcast(Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED))
        idleUntil { alarmManager.scheduledAlarms.size == 2 }
        val times = alarmManager.scheduledAlarms.map {
            LocalDateTime.parse(shadowOf(it.operation).savedIntent.getStringExtra(AlarmReminder.REMINDER_TIME_ARGS)).toLocalTime()
        }
        assertEquals(setOf(LocalTime.of(8, 0), LocalTime.of(14, 0)), times.toSet())
    }

    /** Fires the only alarm (set for [time]) with [day] as the user's delivery day; awaits its effects. */
    private fun fireAndAwaitPanel(backend: Backend, day: String, time: LocalDateTime) {
        // The first backend user gets a single active diet delivering only on the given day,
        // replacing any earlier activeDiets.
        backend.users()[0].add("activeDiets", JsonParser.parseString("""[{"daysAsStrings": ["$day"]}]"""))
        val alarm = alarmManager.scheduledAlarms.single()
        assertEquals(time, LocalDateTime.parse(shadowOf(alarm.operation).savedIntent.getStringExtra(AlarmReminder.REMINDER_TIME_ARGS)))
        alarmManager.fireAlarm(alarm)
        // Waits until the refreshed panel, holding that one day, is stored.
        idleUntil { appPreferences().userPanelStorage.dietVariants.singleOrNull()?.daysAsStrings == listOf(day) }
        // Exactly one alarm is scheduled again, now a day after the one fired.
        val next = shadowOf(alarmManager.scheduledAlarms.single().operation).savedIntent
        assertEquals(time.plusDays(1), LocalDateTime.parse(next.getStringExtra(AlarmReminder.REMINDER_TIME_ARGS)))
    }
}
