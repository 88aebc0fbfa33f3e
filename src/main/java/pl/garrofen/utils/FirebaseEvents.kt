package pl.garrofen.utils

/** Custom Firebase Analytics events, by their logged names. */
enum class FirebaseEvents(val value: String) {
    PROMO_CODE_REDEEM("promo_code_redeem"),
    ORDER_PURCHASE("order_purchase"),
    ORDER_PAYMENT("order_payment")
}

/** The outcome logged with an event. */
enum class FirebaseEventsResult { OK, ERROR }
