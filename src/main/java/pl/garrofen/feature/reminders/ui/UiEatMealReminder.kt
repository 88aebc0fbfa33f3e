package pl.garrofen.feature.reminders.ui

/** One row of the eat-meal reminders list; time is "HH:mm". */
class UiEatMealReminder(
    val title: String,
    var time: String,
    var isChecked: Boolean,
)
