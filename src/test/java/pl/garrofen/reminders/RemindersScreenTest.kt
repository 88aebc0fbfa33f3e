/*
 * Robolectric tests of RemindersActivity, run against the local backend and Robolectric's shadow
 * of AlarmManager. The first test works through the screen in one fixed order: the meal switch, a
 * checkbox, a row tap, the time picker, the rate switch and then the server switches. After each
 * step it checks the stored preferences, the scheduled alarms (through assertAlarmAt) and, at the
 * end, the backend's "company" object. Alarm counts build up across those steps, so reordering
 * them changes the expected sizes. The second test fakes a vendor phone that has an autostart
 * screen and checks that the warnings dialog's positive button launches that screen.
 */
package pl.garrofen.reminders

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.reminders.AlarmReminder
import pl.garrofen.feature.reminders.ui.RemindersActivity
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

@RunWith(RobolectricTestRunner::class)
class RemindersScreenTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter rather than a val, so each use asks the shadow again and sees alarms scheduled
     * since the last read.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Test
    fun remindersAreShownStoredAndScheduledAndServerSwitchesSendTheirOwnCode() {
        val backend = startBackend().apply { logIn() }
        // Set before launch, so the activity already finds these company flags in preferences when
        // it starts.
        appPreferences().companyStorage =
            CompanyStorage(deliveryNotificationsEnabled = true, mealsSelectionNotificationsEnabled = true)
        ActivityScenario.launch<RemindersActivity>(Intent(context, RemindersActivity::class.java)).use { scenario ->
            scenario.onActivity { activity ->
                fun <T : View> view(id: Int): T = activity.findViewById(id)
                val list = view<RecyclerView>(R.id.eatMealsRecycler)
                // Waits until the warnings container is shown before the first click.
                idleUntil { view<View>(R.id.warningsContainer).isShown }

                // Local switch: stored, list shown with the stored times, nothing checked so no alarm yet.
                view<View>(R.id.eatMealsSwitch).performClick()
                // Six rows are expected; the first one must show the stored "Meal 1" at 08:00.
                idleUntil { list.childCount == 6 }
                assertTrue(appPreferences().eatMealsNotifications)
                assertEquals("Meal 1", list.getChildAt(0).findViewById<TextView>(R.id.title).text)
                assertEquals("08:00", list.getChildAt(0).findViewById<TextView>(R.id.time).text)
                assertTrue(alarms.isEmpty())

                // Checking a meal schedules its alarm (±5 min jitter) with AlarmReminder.
                list.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).performClick()
                // The alarm count keeps growing through the test: 1 here, 2 after the row tap and
                // 3 after the rate switch. The time change in between keeps it at 2.
                idleUntil { alarms.size == 1 }
                assertTrue(appPreferences().eatMealsReminders.reminders[0].isChecked)
                // Request code 0 belongs to the first row's alarm, and the rate alarm below uses
                // 6. assertAlarmAt picks by code, so each check ignores the other alarms.
                assertAlarmAt(LocalTime.of(8, 0), 0)

                // Tapping a row (not its checkbox) checks the meal and schedules it at once, too.
                list.getChildAt(1).performClick()
                idleUntil { alarms.size == 2 }
                assertTrue(appPreferences().eatMealsReminders.reminders[1].isChecked)

                // The time picker changes the row, the stored time and the alarm.
                list.getChildAt(0).findViewById<View>(R.id.time).performClick()
                // The picker opens asynchronously, so the test waits for it to become the latest
                // dialog before setting 9:30 and confirming.
                idleUntil { ShadowDialog.getLatestDialog() is TimePickerDialog }
                (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30) }
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                idleUntil { appPreferences().eatMealsReminders.reminders[0].time == LocalTime.of(9, 30) }
                assertEquals("09:30", list.getChildAt(0).findViewById<TextView>(R.id.time).text)
                // Because assertAlarmAt uses single, this also proves the 08:00 alarm with code 0
                // was replaced rather than joined by a second one.
                assertAlarmAt(LocalTime.of(9, 30), 0)

                // Rate-meal switch: stored and scheduled at the rate time under its own request code.
                view<View>(R.id.rateMealsSwitch).performClick()
                idleUntil { alarms.size == 3 }
                assertTrue(appPreferences().rateMealsNotifications)
                assertEquals("20:00", view<TextView>(R.id.rateMealsTime).text)
                assertAlarmAt(LocalTime.of(20, 0), 6)

                // Server switches: each sends its own code; the choice is stored once the server accepts it.
                val storage = { appPreferences().companyStorage }
                view<View>(R.id.endingOrderSwitch).performClick()
                idleUntil { storage().userEndingOrderNotificationsEnabled }
                view<View>(R.id.deliverySwitch).performClick()
                idleUntil { storage().userDeliveryNotificationsEnabled }
                view<View>(R.id.mealsSelectionSwitch).performClick()
                idleUntil { storage().userMealsSelectionNotificationsEnabled }
                // This reads the backend's own JSON store, so it shows what the server received
                // rather than what the app cached. Each prefix gives a field such as
                // "userDeliveryNotificationsEnabled", and the prefix doubles as the assertion
                // message.
                val company = backend.store.getAsJsonObject("company")
                listOf("userEndingOrder", "userDelivery", "userMealsSelection")
                    .forEach { assertTrue(it, company["${it}NotificationsEnabled"].asBoolean) }
            }
        }
        backend.shutdown()
    }

    @Test
    fun onAPhoneWithAVendorAutostartScreenTheWarningsDialogOpensIt() {
        // The activity registered here is the one the dialog's positive button is expected to
        // start.
        val autostart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        ShadowBuild.setManufacturer("Xiaomi")
        // Registering the activity lets package-manager lookups find the component, which
        // otherwise does not exist under Robolectric.
        shadowOf(context.packageManager).addActivityIfNotPresent(autostart)
        ActivityScenario.launch<RemindersActivity>(Intent(context, RemindersActivity::class.java)).use { scenario ->
            scenario.onActivity { activity ->
                idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                assertEquals(
                    activity.getString(R.string.notificationbackgroundRestrictedMessage),
                    dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
                )
                // The warnings container is shown together with the dialog, not only after it is
                // dismissed.
                assertTrue(activity.findViewById<View>(R.id.warningsContainer).isShown)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                idleUntil { true }
                // nextStartedActivity is the intent the activity last launched; its component must
                // be exactly the autostart screen.
                assertEquals(autostart, shadowOf(activity).nextStartedActivity.component)
            }
        }
    }

    /**
     * Checks the one alarm with this request code. It must target AlarmReminder, carry a reminder
     * time whose clock part equals [time], and fire within five minutes (300_000 ms) of that
     * moment in the system zone. For example, for 09:30 a trigger at 09:27 passes and one at 09:36
     * fails. The date part is not compared.
     */
    private fun assertAlarmAt(time: LocalTime, requestCode: Int) {
        // single fails when no alarm, or more than one alarm, carries this code.
        val alarm = alarms.single { shadowOf(it.operation).requestCode == requestCode }
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReminder::class.java.name, intent.component!!.className)
        // The extra must be an ISO local date-time string, or parse throws.
        val reminderTime = LocalDateTime.parse(intent.getStringExtra(AlarmReminder.REMINDER_TIME_ARGS))
        assertEquals(time, reminderTime.toLocalTime())
        val at = reminderTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertTrue(abs(alarm.triggerAtTime - at) <= 300_000)
    }
}
