/*
 * Holds the loyalty program settings a home screen shows: feature flags, points awarded per
 * action, exchange rates and referral settings. Moshi generates a JSON adapter for it, and
 * `empty()` supplies a fully disabled instance.
 */
package pl.garrofen.feature.mydiet.ui.home.model

import com.squareup.moshi.JsonClass
import pl.garrofen.feature.common.userpanel.model.ReferralOrderPointsConfig

/**
 * The generated adapter requires every non-null property without a default to be present in the
 * JSON. The nullable ones may be missing or null.
 */
@JsonClass(generateAdapter = true)
data class UiLoyaltyProgram(
    val isLoyaltyProgramEnabled: Boolean,
    val loyaltyProgramTermsOfService: String,
    val createAccountPoints: Int?,
    val installMobileAppPoints: Int?,
    val marketingAgreementPoints: Int,
    val birthdayPoints: Int,
    val isOrderPointsEnabled: Boolean,
    val orderPointsExchangeRate: Int,
    val areRewardsEnabled: Boolean,
    val isPayByPointsEnabled: Boolean,
    val payByPointsExchangeRate: Int,
    val areReferralsEnabled: Boolean,
    val referenceDiscountPercent: Double,
    val fillQuestionnairePoints: Int,
    val rateMealPoints: Int,
    val commentMealPoints: Int,
    val isReferralOrderPointsEnabled: Boolean,
    val referralOrderPointsExchangeRate: Double?,
    val referralOrderPointsConfig: ReferralOrderPointsConfig?,
    val referralOrderFixedPoints: Double?,
    val referralSubsequentOrderFixedPoints: Double?,
    val referralSubsequentOrderPointsExchangeRate: Double?,
) {
    companion object {
        /**
         * Every flag is false, every non-null count is zero and the terms are an empty string.
         * Among the nullable fields, the two account/app point counts and the config are null,
         * while the referral doubles are 0.0.
         */
        fun empty() = UiLoyaltyProgram(
            isLoyaltyProgramEnabled = false,
            loyaltyProgramTermsOfService = "",
            createAccountPoints = null,
            installMobileAppPoints = null,
            marketingAgreementPoints = 0,
            birthdayPoints = 0,
            isOrderPointsEnabled = false,
            orderPointsExchangeRate = 0,
            areRewardsEnabled = false,
            isPayByPointsEnabled = false,
            payByPointsExchangeRate = 0,
            areReferralsEnabled = false,
            referenceDiscountPercent = 0.0,
            fillQuestionnairePoints = 0,
            rateMealPoints = 0,
            commentMealPoints = 0,
            isReferralOrderPointsEnabled = false,
            referralOrderPointsExchangeRate = 0.0,
            referralOrderPointsConfig = null,
            referralOrderFixedPoints = 0.0,
            referralSubsequentOrderFixedPoints = 0.0,
            referralSubsequentOrderPointsExchangeRate = 0.0,
        )
    }
}
