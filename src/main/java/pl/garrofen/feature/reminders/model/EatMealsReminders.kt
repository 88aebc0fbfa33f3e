package pl.garrofen.feature.reminders.model

import java.time.LocalTime

/** The user's eat-meal reminders, one per meal of the day. */
data class EatMealsReminders(
    val reminders: List<EatMealReminder>,
)

data class EatMealReminder(
    val isChecked: Boolean,
    val time: LocalTime,
)
