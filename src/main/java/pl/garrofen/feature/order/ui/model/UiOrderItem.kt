package pl.garrofen.feature.order.ui.model

/** Something the order screens can list (e.g. a news item shown with the products). */
interface UiOrderItem
