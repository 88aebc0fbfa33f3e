/*
 * Plain enum with no fields or methods, so an operator is referred to only by its constant and its
 * name.
 */
package pl.garrofen.feature.ordersummary.network.model

/** The online payment operator the company uses. */
enum class OnlinePaymentOperator {
    TPAY,
    BLUE_MEDIA,
    PRZELEWY24,
    PRZELEWY24MARKETPLACE,
    ADYEN,
    MOLLIE,
    STRIPE,
    ALLINPAY,
    TAP,
    KEVIN,
    PAYMENNT,
    THAWANI,
    PAYMOB,
    AREEBA,
    VIPPS,
    TELR,
    COMGATE,
    VIVA,
    MONTONIO,
}
