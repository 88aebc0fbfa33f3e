package pl.garrofen.feature.orderdetails.ui.dietdetails.network.model

/** The delivery days (yyyy-MM-dd) of a subscription to pause or cancel. */
data class SubscriptionRequest(
    val dates: List<String>,
)
