/*
 * Handles daily meal-reminder alarms and the exact-alarm permission broadcast. For a reminder, it
 * re-arms the same alarm one day later. Then it keeps the broadcast alive with goAsync while it
 * fetches the user panel, saves it and takes its diet variants, falling back to the stored
 * variants if that chain fails. It shows a notification opening the menu only when some active
 * diet has a delivery day equal to today. Intent extras under the companion keys carry the
 * reminder id, time and message.
 */
package pl.garrofen.feature.reminders

import android.app.AlarmManager
import android.content.Context
import android.content.BroadcastReceiver
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.time.LocalDate
import java.time.LocalDateTime
import javax.inject.Inject
import pl.garrofen.BuildConfig
import pl.garrofen.base.ui.data.ActiveDiet
import pl.garrofen.base.ui.data.UserPanelStorage
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.common.userpanel.UserPanelUpdater
import pl.garrofen.feature.common.userpanel.repository.UserPanelRepository
import pl.garrofen.feature.mydiet.ui.home.mapper.UserPanelMapper
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel
import pl.garrofen.feature.pushnotifications.AltcNotificationManager
import pl.garrofen.feature.selectdeliverymeals.ui.SelectMealsStore
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.AppDateUtils

@AndroidEntryPoint(BroadcastReceiver::class)
class AlarmReminder : Hilt_AlarmReminder() {

    @Inject
    lateinit var remindersUtils: RemindersUtils

    @Inject
    lateinit var mealsAlarmManager: MealsAlarmManager

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var repository: UserPanelRepository

    @Inject
    lateinit var userPanelMapper: UserPanelMapper

    @Inject
    lateinit var selectMealsStore: SelectMealsStore

    @Inject
    lateinit var userPanelStorage: UserPanelStorage

    @Inject
    lateinit var styleProvider: StyleProvider

    override fun onReceive(context: Context?, intent: Intent?) {
        // The generated Hilt base injects the lateinit fields here, so this call must come before
        // any of them is used.
        super.onReceive(context, intent)
        if (context == null || intent == null) {
            return
        }

        // The system sends this when the user allows exact alarms. It only re-creates eat-meal
        // reminders when that preference is on; no notification is shown and no reminder is
        // re-armed.
        if (intent.action == AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) {
            if (appPreferences.getEatMealsNotifications()) {
                mealsAlarmManager.createEatMealsReminders(remindersUtils.getEatMealsReminders())
            }
            return
        }

        val reminderId = getReminderIdArgs(intent)
        // A missing or wrongly typed message stops here, before the alarm is re-armed, so that
        // reminder's daily chain ends.
        val msgText = getNotificationMessageArgs(intent) ?: return
        val reminderTime = getReminderTimeArgs(intent)
        // Re-arming comes before any network work so that the next day's alarm exists even if no
        // notification is shown or the fetch fails.
        createNewReminder(reminderId, msgText, reminderTime)

        // In multi-catering builds no panel is fetched until an endpoint URL is stored, and the
        // alarm has already been re-armed by this point.
        if (BuildConfig.MULTIPLE_CATERINGS) {
            val dynamicEndpointUrl = appPreferences.getDynamicEndpointUrl()
            if (dynamicEndpointUrl.isNullOrBlank())
                return
        }

        // Lets the work continue after onReceive returns; both subscribe callbacks call finish,
        // which must happen on every path.
        val pendingResult = goAsync()

        repository.getUserPanelWithoutSessionChecking()
            .map(userPanelMapper::mapFromNetwork)
            .doOnSuccess {
                UserPanelUpdater.saveUserPanelData(
                    userPanel = it,
                    context = context,
                    appPreferences = appPreferences,
                    userPanelStorage = userPanelStorage,
                    styleProvider = styleProvider,
                    selectMealsStore = selectMealsStore,
                )
            }
            .map(UiUserPanel::dietVariants)
            .onErrorReturn {
                // Any failure of the fetch, mapping or save falls back to the stored variants, so
                // onError is reached only if this fallback throws.
                appPreferences.getUserPanelStorage().getDietVariants()
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    pendingResult.finish()
                },
                onSuccess = {
                    checkDaysAndShowNotification(context, it, msgText)
                    pendingResult.finish()
                }
            )
    }

    private fun createNewReminder(
        reminderId: Int,
        msgText: MealsAlarmManager.Companion.NotificationMessage,
        reminderTime: LocalDateTime
    ) {
        // Keeps the time of day: a reminder due at 12:30 is set again for 12:30 on the next date.
        val newDate = reminderTime.plusDays(1)
        mealsAlarmManager.recreateAlarm(reminderId, newDate, msgText)
    }

    private fun checkDaysAndShowNotification(
        context: Context,
        activeDiets: List<ActiveDiet>,
        msgText: MealsAlarmManager.Companion.NotificationMessage
    ) {
        // Gathers the delivery days of all active diets; a diet with null days adds none.
        val deliveryDays = mutableListOf<LocalDate>()
        activeDiets.forEach { activeDiet ->
            deliveryDays.addAll(
                activeDiet.daysAsStrings.orEmpty().map {
                    AppDateUtils.parseLocalDateFromString(it)
                }
            )
        }

        val today = LocalDate.now()
        // Shows at most one notification, however many diets deliver today; with no active diets
        // nothing is shown.
        if (deliveryDays.any { date ->
                date.isEqual(today)
            }
        ) {
            showNotification(context, msgText)
        }
    }

    private fun showNotification(
        context: Context,
        msgText: MealsAlarmManager.Companion.NotificationMessage
    ) {
        // msgText.message is a string resource id, resolved here with the receiver's context.
        AltcNotificationManager.showNotification(
            context,
            context.getString(msgText.message),
            AltcNotificationManager.NotificationIntentDestination.MENU
        )
    }

    private fun getNotificationMessageArgs(intent: Intent): MealsAlarmManager.Companion.NotificationMessage? =
        intent.getSerializableExtra(NOTIFICATION_TEXT_RES_ARGS) as? MealsAlarmManager.Companion.NotificationMessage

    private fun getReminderTimeArgs(intent: Intent): LocalDateTime =
        LocalDateTime.parse(intent.getStringExtra(REMINDER_TIME_ARGS))

    /**
     * Defaults to -1 when the intent carries no id.
     */
    private fun getReminderIdArgs(intent: Intent) =
        intent.getIntExtra(REMINDER_ID_ARGS, -1)

    /**
     * Keys under which the alarm intent carries its data; whoever builds that intent must use the
     * same ones.
     */
    companion object {
        const val NOTIFICATION_TEXT_RES_ARGS = "NOTIFICATION_TEXT_RES_ARGS"
        const val REMINDER_TIME_ARGS = "REMINDER_TIME_ARGS"
        const val REMINDER_ID_ARGS = "REMINDER_ID_ARGS"
    }
}
