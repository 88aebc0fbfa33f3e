package pl.garrofen.feature.order.ui.model

/** Why an order-flow screen is opened: to edit an order's diet or its additions. */
enum class OrderPath {
    EDIT_ORDER,
    EDIT_ADDITIONS,
}
