package pl.garrofen.utils

import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** Dates as the backend sends them (yyyy-MM-dd), times as the app shows them (HH:mm). */
object AppDateUtils {

    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

    fun parseLocalDateFromString(date: String): LocalDate = LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE)

    fun formatLocalDateToStringOfPattern(date: LocalDate, locale: Locale, formatter: DateTimeFormatter): String =
        date.format(formatter.withLocale(locale))

    /** A yyyy-MM-dd date in the locale's medium style, e.g. "Mar 5, 2024" for Locale.US. */
    fun formatStringDateWithLocale(date: String, locale: Locale): String =
        parseLocalDateFromString(date).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))

    fun formatLocalTime(time: LocalTime): String = time.format(timeFormatter)

    fun parseLocalTime(time: String): LocalTime = LocalTime.parse(time, timeFormatter)
}
