/*
 * A plain data class that holds the settings of a loyalty program. It has switches for features,
 * points given for single actions, exchange rates for earning and spending points, and referral
 * settings.
 */
package pl.garrofen.feature.common.userpanel.model

/**
 * Some point values are nullable, such as the account-creation and app-install points, and so are
 * most of the referral rates. Code that reads them must handle a missing value. The other point
 * fields are non-null Ints. Referral rates use Double, while the order and pay-by-points rates use
 * Int.
 */
data class NetworkLoyaltyProgram(val loyaltyProgramEnabled: Boolean,
                                 val loyaltyProgramTermsOfService: String,
                                 val createAccountPoints: Int?,
                                 val installMobileAppPoints: Int?,
                                 val marketingAgreementPoints: Int,
                                 val birthdayPoints: Int,
                                 val orderPointsEnabled: Boolean,
                                 val orderPointsExchangeRate: Int,
                                 val rewardsEnabled: Boolean,
                                 val payByPointsEnabled: Boolean,
                                 val payByPointsExchangeRate: Int,
                                 val referralsEnabled: Boolean,
                                 val referenceDiscountPercent: Double,
                                 val fillQuestionnairePoints: Int,
                                 val rateMealPoints: Int,
                                 val commentMealPoints: Int,
                                 val referralOrderPointsEnabled: Boolean,
                                 val referralOrderPointsExchangeRate: Double?,
                                 val referralOrderPointsConfig: ReferralOrderPointsConfig?,
                                 val referralOrderFixedPoints: Double?,
                                 val referralSubsequentOrderFixedPoints: Double?,
                                 val referralSubsequentOrderPointsExchangeRate: Double?)
