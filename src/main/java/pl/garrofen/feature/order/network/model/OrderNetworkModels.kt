package pl.garrofen.feature.order.network.model

import java.math.BigDecimal

/** A group of diets the company offers. */
data class DietCategory(
    val dietCategoryId: Long,
    val name: String?,
)

data class NetworkDietCategories(val content: List<DietCategory>?)

/** A diet the company offers. */
data class NetworkDiet(
    val dietId: Long,
    val name: String?,
    val description: String?,
)

data class NetworkDiets(val content: List<NetworkDiet>?)

/** Prices, the user's discount, order periods and additions of one caloric variant of a diet. */
data class NetworkDiscountsAndAdditions(
    val dietName: String?,
    val dietVariantName: String?,
    val calories: Int?,
    val caloriesDisplayName: String?,
    val price: BigDecimal,
    val pickupPrice: BigDecimal?,
    val userDiscount: BigDecimal?,
    val userDiscountAmount: BigDecimal?,
    val orderPeriods: List<NetworkOrderPeriodItem>?,
    val additions: List<NetworkAddition>?,
)

data class NetworkOrderPeriodItem(val itemId: Long, val testOrder: Boolean?)

data class NetworkAddition(val id: Long, val name: String, val price: BigDecimal)
