package pl.garrofen.feature.common.orders.network.model.list

import java.math.BigDecimal

/** One page of the user's orders, newest first, with each ordered diet's ids and names. */
data class NetworkOrdersV2(
    val content: List<NetworkOrderV2>?,
)

data class NetworkOrderV2(
    val orderId: Long,
    val diets: List<NetworkOrderDietV2>?,
)

data class NetworkOrderDietV2(
    val orderDietId: Long,
    val dietId: Long?,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long?,
    val dietName: String?,
    val dietVariantName: String?,
    val caloriesDisplayName: String?,
)

/** A new payment started for an unpaid order. */
data class NetworkRetryOrderResult(
    val orderId: Long,
    val paymentUrl: String?,
    val totalPrice: BigDecimal?,
)
