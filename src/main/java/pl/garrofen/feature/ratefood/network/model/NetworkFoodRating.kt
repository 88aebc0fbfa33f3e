package pl.garrofen.feature.ratefood.network.model

data class NetworkFoodRatingRequest(
    val rating: Float,
    val comment: String?,
)

/** The rating as stored, with the user's loyalty points after it. */
data class NetworkFoodRatingResponse(
    val rating: Float,
    val comment: String?,
    val loyaltyPoints: Int,
)
