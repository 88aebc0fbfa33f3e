/*
 * Holds the state of the reminders screen: two local reminder switches with their times, and three
 * server-side notification switches. The local switches write through to AppPreferences in their
 * mapped LiveData and get their next reminder times from RemindersUtils. Each server switch posts
 * the wanted value to a query LiveData. A switchMap on that query calls the matching
 * RemindersProvider setter and exposes its FetchState stream. init seeds everything from
 * AppPreferences, and onCleared cancels the provider's pending requests.
 */
package pl.garrofen.feature.reminders.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import java.time.LocalTime
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.reminders.RemindersUtils
import pl.garrofen.feature.reminders.model.EatMealsReminders
import pl.garrofen.feature.reminders.model.ReminderNotificationState
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

@HiltViewModel
class RemindersViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val remindersProvider: RemindersProvider,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper
) : ViewModel() {
    /**
     * Field-injected, so it is set only after construction. init does not use it; only the two
     * local setters read it.
     */
    @Inject
    lateinit var remindersUtils: RemindersUtils

    private val _eatMealsNotificationsEnabled = MutableLiveData<Boolean>()
    private val _eatMealsReminders = MutableLiveData<EatMealsReminders>()
    val eatMealsReminders: LiveData<EatMealsReminders>
        get() = _eatMealsReminders

    private val _rateMealsNotificationsEnabled = MutableLiveData<Boolean>()
    private val _rateMealsTime = MutableLiveData<LocalTime>()
    val rateMealsTime: LiveData<LocalTime>
        get() = _rateMealsTime

    private val _eatMealsRemindersTimes = MutableLiveData<List<LocalDateTime>>()
    val eatMealsRemindersTimes: LiveData<List<LocalDateTime>>
        get() = _eatMealsRemindersTimes

    private val _rateRemindersTimes = MutableLiveData<LocalDateTime>()
    val rateRemindersTimes: LiveData<LocalDateTime>
        get() = _rateRemindersTimes

    // Each emitted value is also persisted to preferences
    val eatMealsNotificationsEnabled: LiveData<Boolean> =
        _eatMealsNotificationsEnabled.map {
            // LiveData.map runs this only while eatMealsNotificationsEnabled has an active
            // observer. A value set while nothing observes is stored when observation starts, and
            // only the latest such value is kept.
            appPreferences.eatMealsNotifications = it
            it
        }

    val rateMealsNotificationsEnabled: LiveData<Boolean> =
        _rateMealsNotificationsEnabled.map {
            appPreferences.rateMealsNotifications = it
            it
        }

    /**
     * switchMap calls the provider only while endingOrderEnabledFetchState is observed. The
     * provider returns the same LiveData on every call, so the observer stays on one stream and
     * sees each new request's states.
     */
    private val endingOrderEnabledQuery = MutableLiveData<Boolean>()
    val endingOrderEnabledFetchState: LiveData<FetchState<Boolean>> =
        endingOrderEnabledQuery.switchMap(remindersProvider::setEndingOrderEnabled)

    private val deliveryEnabledQuery = MutableLiveData<Boolean>()
    val deliveryEnabledFetchState: LiveData<FetchState<ReminderNotificationState>> =
        deliveryEnabledQuery.switchMap(remindersProvider::setDeliveryEnabled)

    private val selectDishEnabledQuery = MutableLiveData<Boolean>()
    val selectDishEnabledFetchState: LiveData<FetchState<ReminderNotificationState>> =
        selectDishEnabledQuery.switchMap(remindersProvider::setSelectDishEnabled)

    fun setEatMealsNotificationsEnabled(enabled: Boolean) {
        // setValue must run on the main thread, unlike setRateMealsNotificationsEnabled, which
        // uses postValue.
        _eatMealsNotificationsEnabled.value = enabled
        // Disabling posts null, so observers of eatMealsRemindersTimes must accept a missing list.
        _eatMealsRemindersTimes.postValue(
            if (enabled) {
                remindersUtils.getEatMealsReminders()
            } else {
                null
            }
        )
    }

    fun setRateMealsNotificationsEnabled(enabled: Boolean) {
        _rateMealsNotificationsEnabled.postValue(enabled)
        _rateRemindersTimes.postValue(
            if (enabled) {
                remindersUtils.getRateMealsReminder()
            } else {
                null
            }
        )
    }

    /**
     * Each server query is seeded with its stored flag, so the first provider call matches that
     * flag. Opening the screen therefore posts Success with the stored state and sends no request.
     */
    init {
        // Elements enabled
        _eatMealsNotificationsEnabled.postValue(appPreferences.eatMealsNotifications)
        _rateMealsNotificationsEnabled.postValue(appPreferences.rateMealsNotifications)

        // Eat meals reminders
        _eatMealsReminders.postValue(appPreferences.eatMealsReminders)

        // Rate meals time
        _rateMealsTime.postValue(appPreferences.rateMealsTime)

        // Server enabled status
        appPreferences.companyStorage.let { companyStorage ->
            endingOrderEnabledQuery.postValue(companyStorage.userEndingOrderNotificationsEnabled)
            deliveryEnabledQuery.postValue(companyStorage.userDeliveryNotificationsEnabled)
            selectDishEnabledQuery.postValue(companyStorage.userMealsSelectionNotificationsEnabled)
        }
    }

    /**
     * The value reaches RemindersProvider only through endingOrderEnabledFetchState, so nothing is
     * sent unless that LiveData is observed.
     */
    fun setEndingOrderNotificationsEnabled(enabled: Boolean) {
        endingOrderEnabledQuery.postValue(enabled)
    }

    fun setDeliveryNotificationsEnabled(enabled: Boolean) {
        deliveryEnabledQuery.postValue(enabled)
    }

    fun setMealsSelectionNotificationsEnabled(enabled: Boolean) {
        selectDishEnabledQuery.postValue(enabled)
    }

    /**
     * Writes only to preferences. eatMealsReminders keeps the value posted in init.
     */
    fun saveEatReminders(eatMealsReminders: EatMealsReminders) {
        appPreferences.eatMealsReminders = eatMealsReminders
    }

    fun saveRateFoodTime(time: LocalTime) {
        appPreferences.rateMealsTime = time
    }

    /**
     * Pending server switches are cancelled here and post no answer.
     */
    override fun onCleared() {
        remindersProvider.dispose()
        super.onCleared()
    }

    /**
     * Logs the same REMINDERS page type as both a page view event and a view content event.
     */
    fun logRemindersEvents() {
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.REMINDERS)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.REMINDERS)
    }
}
