package pl.garrofen.base.ui.data

/** The company's order flow: whether the diet or the delivery address is chosen first. */
enum class PlaceOrderPath {
    DIET_FIRST,
    ADDRESS_FIRST,
}
