package pl.garrofen.feature.orders.ui.list.model

import pl.garrofen.feature.common.orders.network.model.list.PaymentState

/** A row of the orders list. */
data class UiOrders(
    val orderId: Long,
    val date: String,
    val price: String,
    val paymentState: PaymentState?,
    val diets: String,
)
