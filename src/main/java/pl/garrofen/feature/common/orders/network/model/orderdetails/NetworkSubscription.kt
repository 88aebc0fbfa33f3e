package pl.garrofen.feature.common.orders.network.model.orderdetails

/** The delivery days of a subscription that may still be cancelled. */
data class NetworkCancellableSubscription(
    val subscriptionId: Long,
    val dates: List<String>,
)

/** The delivery days of a subscription that may still be paused. */
data class NetworkSubscriptionToPause(
    val subscriptionId: Long,
    val dates: List<String>,
)
