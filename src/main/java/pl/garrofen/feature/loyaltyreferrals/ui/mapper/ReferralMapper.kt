/*
 * Maps a network referral to its UI form. A missing name becomes empty, a missing points value
 * becomes 0, and the date is written in the company's stored locale.
 */
package pl.garrofen.feature.loyaltyreferrals.ui.mapper

import javax.inject.Inject
import pl.garrofen.feature.loyaltyreferrals.network.model.NetworkReferral
import pl.garrofen.feature.loyaltyreferrals.network.model.UiReferral
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.AppDateUtils
import pl.garrofen.utils.mapper.NetworkMapper

/** The date is written in the company's locale; missing points count as none. */
class ReferralMapper @Inject constructor(
    private val appPreferences: AppPreferences,
) : NetworkMapper<NetworkReferral, UiReferral> {
    override fun mapFromNetwork(response: NetworkReferral): UiReferral = with(response) {
        // Read on every call, so the current company locale applies.
        val locale = appPreferences.companyStorage.localizationSettings.locale
        // The arguments are positional: id, name, date, points. For example, a referral with null
        // points maps to 0.
        UiReferral(id, name.orEmpty(), AppDateUtils.formatStringDateWithLocale(registrationDate, locale), points ?: 0)
    }
}
