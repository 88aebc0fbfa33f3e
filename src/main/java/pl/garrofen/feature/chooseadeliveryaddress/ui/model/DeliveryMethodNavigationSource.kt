package pl.garrofen.feature.chooseadeliveryaddress.ui.model

/** The screen the delivery address screen was opened from. */
enum class DeliveryMethodNavigationSource {
    ORDER_SUMMARY,
}
