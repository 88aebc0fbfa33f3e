package pl.garrofen.feature.ordersummary.ui.model

/** A row of the order summary; rows of one kind are told apart by itemId. */
interface UiOrderSummaryItem {
    val itemId: Long
}
