package pl.garrofen.feature.choosecaloric.network.model

/** A diet priced per delivery day, or at one price for its whole order period. */
enum class PricingModel { PER_DAY, ORDER_PERIOD_PRICE }
