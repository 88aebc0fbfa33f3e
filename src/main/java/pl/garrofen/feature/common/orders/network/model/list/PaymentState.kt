package pl.garrofen.feature.common.orders.network.model.list

/** Payment state of an order. */
enum class PaymentState {
    PAID,
    UNPAID,
}
