/*
 * Response models of the v1 paged orders list; page and totalPages let a caller tell whether more
 * pages remain.
 */
package pl.garrofen.feature.common.orders.network.model.list

import java.math.BigDecimal

/** One page of the user's orders. */
data class NetworkOrders(
    val content: List<NetworkOrder>,
    val page: Int,
    val totalPages: Int,
)

data class NetworkOrder(
    val orderId: Long,
    val createdAt: String,
    val price: BigDecimal,
    val paymentState: PaymentState?,
    val diets: List<String>?,
)
