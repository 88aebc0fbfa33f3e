package pl.garrofen.feature.reminders

import java.time.LocalDate
import java.time.LocalDateTime
import javax.inject.Inject
import pl.garrofen.feature.sharedpreferences.AppPreferences

/** Today's times of the reminders the user set, for MealsAlarmManager to schedule. */
class RemindersUtils @Inject constructor(
    private val appPreferences: AppPreferences
) {
    /** The checked eat-meal reminders, in the order the user keeps them. */
    fun getEatMealsReminders(): List<LocalDateTime> {
        val today = LocalDate.now()
        return appPreferences.eatMealsReminders.reminders
            .filter { it.isChecked }
            .map { today.atTime(it.time) }
    }

    fun getRateMealsReminder(): LocalDateTime = LocalDate.now().atTime(appPreferences.rateMealsTime)
}
