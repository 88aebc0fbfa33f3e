package pl.garrofen.feature.chooseadeliveryaddress.ui.model

/** How an order reaches the customer; the order is the tab order. */
enum class DeliveryMethod {
    DELIVERY,
    PICKUP,
}
