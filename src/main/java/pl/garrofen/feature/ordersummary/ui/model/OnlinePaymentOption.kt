package pl.garrofen.feature.ordersummary.ui.model

/** Card payment options a company offers: saved cards or a one-time payment. */
enum class OnlinePaymentOption {
    MULTIPLE_CARD_PAYMENT,
    ONE_TIME_PAYMENT,
}
