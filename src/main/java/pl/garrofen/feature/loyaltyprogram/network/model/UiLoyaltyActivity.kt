package pl.garrofen.feature.loyaltyprogram.network.model

import pl.garrofen.feature.loyaltyprogram.network.LoyaltyActivityType

/** One entry of the points history: what earned or spent the points, when, and if it is confirmed. */
data class UiLoyaltyActivity internal constructor(
    val id: Long,
    internal val type: LoyaltyActivityType,
    val details: String?,
    val activityDateAsString: String,
    val points: Int,
    val isConfirmed: Boolean,
)

data class NetworkLoyaltyActivity(
    val id: Long,
    /** A LoyaltyActivityType name. */
    val type: String,
    val details: String?,
    /** yyyy-MM-dd */
    val activityDate: String,
    val points: Int,
    val confirmed: Boolean,
)
