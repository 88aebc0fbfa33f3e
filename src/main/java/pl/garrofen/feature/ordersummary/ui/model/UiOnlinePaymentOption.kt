package pl.garrofen.feature.ordersummary.ui.model

/** One online payment option offered for an order, and whether it is the chosen one. */
data class UiOnlinePaymentOption(
    val title: String,
    val type: OnlinePaymentOption,
    val isSelected: Boolean = false,
)
