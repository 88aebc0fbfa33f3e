package pl.garrofen.feature.common.order

import java.io.Serializable

/* The meal choices of a cart diet (ShoppingCartData); Serializable so they travel in its Parcel. */

data class DietVariantMeal(val dietVariantMealId: Long, val numberOfDishes: Int) : Serializable
