package pl.garrofen.feature.common.userpanel.model

/** How points for a referred customer's order are counted: a fixed amount or by exchange rate. */
enum class ReferralOrderPointsConfig {
    FIXED_POINTS,
    EXCHANGE_RATE,
}
