package pl.garrofen.feature.reminders.ui.timepicker

/** Which reminder time a picker sets. */
enum class TimePickerType {
    EAT_MEALS,
    RATE_MEALS,
}
