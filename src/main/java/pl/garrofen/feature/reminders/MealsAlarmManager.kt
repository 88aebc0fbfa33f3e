/*
 * Schedules and cancels meal reminder alarms that fire broadcasts at AlarmReminder. Eat-meal
 * reminders use their list index as the request code, and ids 0–5 are the ones cleared. The
 * rate-meals reminder uses the fixed id 6. A PendingIntent is matched by its request code and
 * Intent target, not its extras, so each public method cancels by id and then re-creates.
 * createAlarm moves a past time to the next day, adds a random offset of up to five minutes either
 * way, and packs the message, time and id into extras. It then chooses exact or inexact scheduling
 * from the API level and the exact-alarm permission.
 */
package pl.garrofen.feature.reminders

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.StringRes
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import pl.garrofen.R
import pl.garrofen.feature.common.extensions.PendingIntentUtil

class MealsAlarmManager(
    private val context: Context
) {
    /**
     * Lazy, so the system service is looked up on first use rather than at construction.
     */
    private val alarmManager: AlarmManager by lazy { context.getSystemService(Context.ALARM_SERVICE) as AlarmManager }

    /**
     * Clears all six eat-meal slots first, so a shorter list leaves no earlier alarms behind and a
     * null list only cancels. Each index becomes the request code: the third time in the list is
     * scheduled under id 2.
     */
    fun createEatMealsReminders(reminders: List<LocalDateTime>?) {
        cancelEatMealsAlarms()
        if (reminders == null) return

        reminders.forEachIndexed { index, reminder ->
            createAlarm(
                reminderId = index,
                reminderTime = reminder,
                notificationMessage = NotificationMessage.NEXT_MEAL
            )
        }
    }

    /**
     * Cancelling and then creating under the same id leaves at most one pending alarm for that id.
     */
    fun recreateAlarm(
        reminderId: Int,
        reminderTime: LocalDateTime,
        notificationMessage: NotificationMessage
    ) {
        cancelAlarm(reminderId)
        createAlarm(reminderId, reminderTime, notificationMessage)
    }

    /**
     * Same cancel-then-create pattern as the eat-meal reminders, on the single fixed id reserved
     * for rating.
     */
    fun createRateMealsReminders(time: LocalDateTime?) {
        cancelAlarm(requestCode = RATE_MEALS_REMINDER_ID)
        if (time == null) return

        createAlarm(
            reminderId = RATE_MEALS_REMINDER_ID,
            reminderTime = time,
            notificationMessage = NotificationMessage.RATE_MEAL
        )
    }

    // On Android API >= 31 the app uses setExactAndAllowWhileIdle() only when exact alarms can be scheduled,
    // otherwise setAndAllowWhileIdle() is used.
    // On Android API < 31 setExactAndAllowWhileIdle() is always used.
    private fun createAlarm(
        reminderId: Int,
        reminderTime: LocalDateTime,
        notificationMessage: NotificationMessage
    ) {
        // Compared with the current moment. With a reminder at 08:00 today and now at 09:00, the
        // alarm goes to 08:00 tomorrow. Only one day is ever added.
        val time = if (reminderTime < LocalDateTime.now()) {
            // a reminder time that has already passed is moved to the next day
            reminderTime.plusDays(1)
        } else reminderTime


        val intent = Intent(context, AlarmReminder::class.java)
        putArgs(intent, notificationMessage, time, reminderId)

        // FLAG_CANCEL_CURRENT discards an existing PendingIntent with this id, so the receiver
        // gets the new extras.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            reminderId,
            intent,
            PendingIntentUtil.immutable(PendingIntent.FLAG_CANCEL_CURRENT)
        )

        // The jitter is applied after putArgs, so the extras carry the unshifted time. Example:
        // 12:00 with an offset of -120000 ms fires at 11:58 in the device's current zone.
        val alarmTimeInMillis =
            time.plus(getRandomAlarmTriggerOffsetInMillis(), ChronoUnit.MILLIS)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()


        // canScheduleExactAlarms exists only from API 31 (S), so older versions go straight to the
        // exact call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val canScheduleExactAlarms = alarmManager.canScheduleExactAlarms()
            setAlarm(canScheduleExactAlarms, alarmTimeInMillis, pendingIntent)
        } else {
            setAlarm(true, alarmTimeInMillis, pendingIntent)
        }
    }

    @SuppressLint("NewApi")
    private fun setAlarm(
        hasExactAlarmPermission: Boolean,
        alarmTimeInMillis: Long,
        pendingIntent: PendingIntent
    ) {
        // Both calls use RTC_WAKEUP, so the time is wall-clock and the device is woken. The
        // AllowWhileIdle variants can also fire during Doze.
        if (hasExactAlarmPermission) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                alarmTimeInMillis,
                pendingIntent
            )
        } else {
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                alarmTimeInMillis,
                pendingIntent
            )
        }
    }

    /**
     * @return random alarm time offset: [-300 000 millis; 300 000 millis]
     */
    private fun getRandomAlarmTriggerOffsetInMillis(): Long {
        // An inclusive Long range, so both -300000 and 300000 can be returned.
        return (-ALARM_TRIGGER_DELTA_IN_MILLIS..ALARM_TRIGGER_DELTA_IN_MILLIS).random()
    }

    private fun putArgs(
        intent: Intent,
        notificationMessage: NotificationMessage,
        time: LocalDateTime,
        reminderId: Int
    ) {
        // The enum goes in as a Serializable extra. The time is stored as LocalDateTime's ISO-8601
        // text.
        intent.putExtra(AlarmReminder.NOTIFICATION_TEXT_RES_ARGS, notificationMessage)
        intent.putExtra(AlarmReminder.REMINDER_TIME_ARGS, time.toString())
        intent.putExtra(AlarmReminder.REMINDER_ID_ARGS, reminderId)
    }

    /**
     * Builds an Intent without extras. It still matches the one from createAlarm with the same
     * request code, because extras play no part in PendingIntent identity.
     */
    private fun cancelAlarm(requestCode: Int) {
        val intent = Intent(context, AlarmReminder::class.java)

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntentUtil.immutable(PendingIntent.FLAG_UPDATE_CURRENT)
        )

        alarmManager.cancel(pendingIntent)
    }

    private fun cancelEatMealsAlarms() {
        val intent = Intent(context, AlarmReminder::class.java)
        // Only ids 0–5 are cleared here. The rate-meals id 6 is cancelled separately.
        EAT_MEALS_REMINDERS_IDS.forEach {
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                it,
                intent,
                PendingIntentUtil.immutable(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            alarmManager.cancel(pendingIntent)
        }
    }

    companion object {
        private val EAT_MEALS_REMINDERS_IDS = listOf(0, 1, 2, 3, 4, 5)
        private const val RATE_MEALS_REMINDER_ID = 6
        /**
         * Five minutes, the largest shift either side of the requested time.
         */
        private const val ALARM_TRIGGER_DELTA_IN_MILLIS = 300_000L // 5'

        /**
         * Each value carries the string resource used as the notification text.
         */
        enum class NotificationMessage(@StringRes val message: Int) {
            NEXT_MEAL(R.string.notificationtimeForAnotherMeal),
            RATE_MEAL(R.string.notificationmealsToRate),
        }
    }
}
