package pl.garrofen.feature.common.order

import java.io.Serializable
import java.math.BigDecimal
import pl.garrofen.feature.alacarte.selection.ui.model.AlaCarteTabData
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType

/* The meal choices of a cart diet (ShoppingCartData); Serializable so they travel in its Parcel. */

data class DietVariantMeal(val dietVariantMealId: Long, val numberOfDishes: Int) : Serializable

data class SelectedMeal(val date: String, val mealId: Long, val mealIndex: Int, val dishScheduleId: Long?) : Serializable

/** An à la carte meal chosen on one day tab. */
data class AlaCarteSelectedMeal(val tabData: AlaCarteTabData) : Serializable

/** The additions chosen on one à la carte day tab. */
data class AlaCarteSelectedAddition(val tabData: AlaCarteTabData, val selectedAdditions: List<AlaCarteMealAddition>) : Serializable

data class AlaCarteMealAddition(val additionId: Long, val count: Int, val addition: AlaCarteAddition) : Serializable

data class AlaCarteAddition(val name: String, val type: AdditionType, val price: BigDecimal, val image: AdditionImage?) : Serializable

data class AdditionImage(val squareImage: String?) : Serializable
