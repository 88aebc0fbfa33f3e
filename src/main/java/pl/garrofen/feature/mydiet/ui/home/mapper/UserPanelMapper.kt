/*
 * Turns the user-panel response into UiUserPanel by copying the user's fields, taking the logo's
 * landscape image and defaulting a missing diet list to empty. The raw company JSON goes through
 * Gson twice: once whole into CompanyStorage, and once for its loyaltyProgram member into
 * NetworkLoyaltyProgram. mapLoyaltyProgram copies that model field by field into UiLoyaltyProgram,
 * which then replaces CompanyStorage's own loyaltyProgram. When the member is absent, Gson returns
 * null for the missing element and UiLoyaltyProgram.empty() is used. mapCompany is public, so
 * other callers can reuse the same company parsing.
 */
package pl.garrofen.feature.mydiet.ui.home.mapper

import com.google.gson.Gson
import com.google.gson.JsonObject
import javax.inject.Inject
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.common.userpanel.model.NetworkLoyaltyProgram
import pl.garrofen.feature.common.userpanel.model.NetworkUserPanelResponse
import pl.garrofen.feature.mydiet.ui.home.model.UiLoyaltyProgram
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel
import pl.garrofen.utils.mapper.NetworkMapper

/**
 * Holds no state besides the injected Gson, so one instance can map any number of responses
 * through the NetworkMapper interface.
 */
class UserPanelMapper @Inject constructor(private val gson: Gson) : NetworkMapper<NetworkUserPanelResponse, UiUserPanel> {
    /**
     * Reads each field straight off the response; only activeDiets is defaulted, so a null list
     * becomes an empty dietVariants.
     */
    override fun mapFromNetwork(response: NetworkUserPanelResponse): UiUserPanel = with(response) {
        UiUserPanel(
            userId = userId,
            login = login,
            firstName = firstName,
            lastName = lastName,
            code = code,
            logo = logo.landscapeImage,
            backgroundColor = backgroundColor,
            foregroundColor = foregroundColor,
            dietVariants = activeDiets.orEmpty(),
            company = mapCompany(company),
        )
    }

    /** The company record (the panel's, or companies/web) with its loyalty settings read as NetworkLoyaltyProgram. */
    fun mapCompany(company: JsonObject): CompanyStorage =
        gson.fromJson(company, CompanyStorage::class.java).copy(
            loyaltyProgram = gson.fromJson(company[LOYALTY_PROGRAM], NetworkLoyaltyProgram::class.java)
                ?.let(::mapLoyaltyProgram) ?: UiLoyaltyProgram.empty()
        )

    /**
     * Renames the network flags to the UI's is/are form; every value passes through unchanged,
     * with no defaults or conversions.
     */
    private fun mapLoyaltyProgram(network: NetworkLoyaltyProgram) = with(network) {
        UiLoyaltyProgram(
            isLoyaltyProgramEnabled = loyaltyProgramEnabled,
            loyaltyProgramTermsOfService = loyaltyProgramTermsOfService,
            createAccountPoints = createAccountPoints,
            installMobileAppPoints = installMobileAppPoints,
            marketingAgreementPoints = marketingAgreementPoints,
            birthdayPoints = birthdayPoints,
            isOrderPointsEnabled = orderPointsEnabled,
            orderPointsExchangeRate = orderPointsExchangeRate,
            areRewardsEnabled = rewardsEnabled,
            isPayByPointsEnabled = payByPointsEnabled,
            payByPointsExchangeRate = payByPointsExchangeRate,
            areReferralsEnabled = referralsEnabled,
            referenceDiscountPercent = referenceDiscountPercent,
            fillQuestionnairePoints = fillQuestionnairePoints,
            rateMealPoints = rateMealPoints,
            commentMealPoints = commentMealPoints,
            isReferralOrderPointsEnabled = referralOrderPointsEnabled,
            referralOrderPointsExchangeRate = referralOrderPointsExchangeRate,
            referralOrderPointsConfig = referralOrderPointsConfig,
            referralOrderFixedPoints = referralOrderFixedPoints,
            referralSubsequentOrderFixedPoints = referralSubsequentOrderFixedPoints,
            referralSubsequentOrderPointsExchangeRate = referralSubsequentOrderPointsExchangeRate,
        )
    }

    private companion object {
        /** The loyalty settings in the company record, in the shape of NetworkLoyaltyProgram. */
        const val LOYALTY_PROGRAM = "loyaltyProgram"
    }
}
