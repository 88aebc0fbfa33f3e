package pl.garrofen.feature.common.loyalty

/** One page of a loyalty list as the backend sends it; [last] marks the final page. */
data class NetworkLoyaltyPage<T>(
    val content: List<T>,
    val totalPages: Int,
    val last: Boolean,
)
