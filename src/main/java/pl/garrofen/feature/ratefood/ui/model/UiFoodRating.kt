package pl.garrofen.feature.ratefood.ui.model

/** A sent rating and the user's loyalty points after it. */
data class UiFoodRating(
    val score: Float,
    val comment: String?,
    val loyaltyPoints: Int,
)

/** What the user gives a dish: a score (1-5 stars) and an optional comment. */
data class UiFoodRatingForm(
    val score: Float,
    val comment: String?,
)
