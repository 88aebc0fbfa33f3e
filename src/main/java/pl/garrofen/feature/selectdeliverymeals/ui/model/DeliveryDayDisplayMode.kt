package pl.garrofen.feature.selectdeliverymeals.ui.model

/** Whether delivery days are listed per calendar day or per delivery. */
enum class DeliveryDayDisplayMode {
    DAY,
    DELIVERY,
}
