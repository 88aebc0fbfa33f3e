/*
 * Response model of an order's details, shared by the v1 and v2 order-details calls; address and
 * pickupPoint are both nullable, and price is a BigDecimal so amounts keep exact decimals.
 */
package pl.garrofen.feature.common.orders.network.model.orderdetails

import java.math.BigDecimal
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.orders.network.model.list.PaymentState

/** An order with its diets, their days and the address or pickup point they go to. */
data class NetworkOrderDetails(
    val orderId: Long,
    val price: BigDecimal,
    val paymentState: PaymentState?,
    val deliveryMethod: DeliveryMethod?,
    val address: NetworkOrderAddress?,
    val pickupPoint: NetworkOrderPickupPoint?,
    val diets: List<NetworkOrderDiet>,
)

data class NetworkOrderAddress(
    val userAddressId: Long?,
    val street: String,
    val buildingNumber: String?,
    val postalCode: String?,
    val city: String,
)

data class NetworkOrderPickupPoint(
    val pickupPointId: Long,
    val name: String,
    val city: String,
    val address: String,
)

data class NetworkOrderDiet(
    val orderDietId: Long,
    val dietVariantId: Long,
    val orderPeriodId: Long,
    val dietName: String,
    val variantName: String?,
    val dietOwnerName: String?,
    val subscriptionId: Long?,
    val days: List<NetworkOrderDay>,
)

/**
 * date and additions stay as the backend's strings; nothing here parses them, and additions may be
 * null rather than empty.
 */
data class NetworkOrderDay(
    val orderDayId: Long,
    val date: String,
    val additions: List<String>?,
)
