package pl.garrofen.feature.autopay.ui

/** The payment form chosen for an Autopay payment. */
enum class AutoPayPaymentMethod {
    BLIK,
    CARD,
    GOOGLE_PAY,
    PAY_BY_LINK,
}
