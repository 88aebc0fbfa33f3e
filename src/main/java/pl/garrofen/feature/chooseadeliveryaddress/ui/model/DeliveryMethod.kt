package pl.garrofen.feature.chooseadeliveryaddress.ui.model

/** How an order reaches the customer. The declaration order is the order of the screen's tabs. */
enum class DeliveryMethod {
    DELIVERY,
    PICKUP,
}
