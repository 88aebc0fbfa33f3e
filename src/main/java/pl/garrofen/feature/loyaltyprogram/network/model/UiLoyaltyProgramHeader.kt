/*
 * Holds the loyalty program header values as a data class with value-based equality.
 */
package pl.garrofen.feature.loyaltyprogram.network.model

data class UiLoyaltyProgramHeader(
        val id: String,
        val points: Int,
        val payByPointsExchangeRate: Int,
        val isPayByPointsEnabled: Boolean,
        val isRewardsButtonVisible: Boolean,
        val isReferralsButtonVisible: Boolean
)
