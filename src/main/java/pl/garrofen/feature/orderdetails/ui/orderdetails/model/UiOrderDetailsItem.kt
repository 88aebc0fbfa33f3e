/*
 * Rows of the order details list. Each row kind has a stable id from generateId, and the delegates
 * in the adapter package pick rows by their concrete type.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.model

import pl.garrofen.feature.common.orders.network.model.list.PaymentState
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint

/** A row of the order details list; rows with equal ids are the same row. */
interface UiOrderDetailsItem {
    fun generateId(): Long
}

data class UiOrderDetailsHeader(val title: String) : UiOrderDetailsItem {
    /**
     * The id is the title's hash, so two headers with the same title share an id.
     */
    override fun generateId() = title.hashCode().toLong()
}

data class UiOrderDetailsOrderData(
    val orderId: Long,
    val price: String,
    val paymentState: PaymentState?,
) : UiOrderDetailsItem {
    override fun generateId() = orderId
}

data class UiOrderDetailsDietData(
    val orderId: Long,
    val orderDietId: Long,
    val dietName: String,
    val dietOwnerName: String,
    val dates: String,
) : UiOrderDetailsItem {
    override fun generateId() = orderDietId
}

data class UiOrderDetailsButton(val type: ButtonType, val text: String) : UiOrderDetailsItem {
    /**
     * RETRY_PAYMENT gives 0 and REPEAT_ORDER gives 1, so reordering the enum changes the ids.
     */
    override fun generateId() = type.ordinal.toLong()
}

data class UiOrderDetailsCardWebView(val html: String) : UiOrderDetailsItem {
    override fun generateId() = html.hashCode().toLong()
}

data class UiOrderDetailsPickupPoint(val pickupPoint: UiPickupPoint) : UiOrderDetailsItem {
    override fun generateId() = pickupPoint.pickupPointId
}

data class UiOrderDetailsOnlinePaymentOptions(val options: List<UiOnlinePaymentOption>) : UiOrderDetailsItem {
    /**
     * The id is a constant, so every options row has id -1 whatever options it holds.
     */
    override fun generateId() = -1L
}
