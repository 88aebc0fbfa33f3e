/*
 * Turns a network history entry into its UI form. The type name is resolved to the
 * LoyaltyActivityType enum, and the date is formatted in the locale stored for the company.
 */
package pl.garrofen.feature.loyaltyprogram.ui.mapper

import javax.inject.Inject
import pl.garrofen.feature.loyaltyprogram.network.LoyaltyActivityType
import pl.garrofen.feature.loyaltyprogram.network.model.NetworkLoyaltyActivity
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyActivity
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.AppDateUtils
import pl.garrofen.utils.mapper.NetworkMapper

/** The date is written in the company's locale. */
class LoyaltyActivityMapper @Inject constructor(
    private val appPreferences: AppPreferences,
) : NetworkMapper<NetworkLoyaltyActivity, UiLoyaltyActivity> {
    override fun mapFromNetwork(response: NetworkLoyaltyActivity): UiLoyaltyActivity = with(response) {
        // The locale is read on every call, so a changed company setting shows on the next mapped
        // entry.
        val locale = appPreferences.companyStorage.localizationSettings.locale
        // valueOf throws IllegalArgumentException for a type name that is not a
        // LoyaltyActivityType constant, and the mapping then fails.
        UiLoyaltyActivity(
            id = id,
            type = LoyaltyActivityType.valueOf(type),
            details = details,
            activityDateAsString = AppDateUtils.formatStringDateWithLocale(activityDate, locale),
            points = points,
            isConfirmed = confirmed,
        )
    }
}
