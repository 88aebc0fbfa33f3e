/*
 * Keeps the latest time chosen in a picker, one LiveData stream per TimePickerType, so each
 * observer only sees picks of its own type. postValue may be called off the main thread; delivery
 * happens later, and only the last of several quick posts arrives.
 */
package pl.garrofen.feature.reminders.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.time.LocalTime
import pl.garrofen.feature.reminders.ui.timepicker.TimePickerType

class RemindersActivityBoundViewModel {
    private val _pickedTimeEatMeals = MutableLiveData<LocalTime>()
    private val _pickedTimeRateMeals = MutableLiveData<LocalTime>()
    val pickedTimeEatMeals: LiveData<LocalTime>
        get() = _pickedTimeEatMeals
    val pickedTimeRateMeals: LiveData<LocalTime>
        get() = _pickedTimeRateMeals

    fun setPickedTime(pickedTime: LocalTime, type: TimePickerType) {
        when (type) {
            TimePickerType.EAT_MEALS -> _pickedTimeEatMeals.postValue(pickedTime)
            TimePickerType.RATE_MEALS -> _pickedTimeRateMeals.postValue(pickedTime)
        }
    }
}
