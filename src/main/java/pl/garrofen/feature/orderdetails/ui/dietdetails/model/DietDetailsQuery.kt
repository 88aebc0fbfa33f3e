/*
 * Identifies one diet within one order for a details request.
 */
package pl.garrofen.feature.orderdetails.ui.dietdetails.model

data class DietDetailsQuery(
    val orderId: Long,
    val orderDietId: Long,
)
