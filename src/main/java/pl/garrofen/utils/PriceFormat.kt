package pl.garrofen.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import pl.garrofen.feature.sharedpreferences.AppPreferences

private const val DEFAULT_PRICE_SCALE = 2

/** Prices are kept with two decimal places, rounded half up. */
fun BigDecimal.defaultPriceScale(): BigDecimal = setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)

/** The amount in the given currency as the locale writes it; without decimals it is rounded. */
fun BigDecimal.formatCurrency(currencyCode: String, locale: Locale, withDecimals: Boolean = true): String =
    NumberFormat.getCurrencyInstance(locale).apply {
        currency = Currency.getInstance(currencyCode)
        if (!withDecimals) {
            minimumFractionDigits = 0
            maximumFractionDigits = 0
        }
    }.format(this)

/** The amount in the company's currency and locale. */
fun BigDecimal.formatCurrency(appPreferences: AppPreferences): String =
    appPreferences.companyStorage.localizationSettings.let { formatCurrency(it.currencyCode, it.locale) }

fun Int.formatCurrency(appPreferences: AppPreferences, withDecimals: Boolean): String =
    appPreferences.companyStorage.localizationSettings.let {
        toBigDecimal().formatCurrency(it.currencyCode, it.locale, withDecimals)
    }

/** A whole number (e.g. loyalty points) with the company locale's thousands separators. */
fun Int.formatWithGroupSeparators(appPreferences: AppPreferences): String =
    NumberFormat.getIntegerInstance(appPreferences.companyStorage.localizationSettings.locale).format(this)
