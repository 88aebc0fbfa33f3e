package pl.garrofen.feature.orderdetails.ui.orderdetails.model

/** The actions offered by buttons of the order details list. */
enum class ButtonType {
    RETRY_PAYMENT,
    REPEAT_ORDER,
}
