/*
 * Response shapes read by MenuService: a day menu holds meal slots, and each slot holds the dishes
 * to choose from.
 */
package pl.garrofen.feature.menu.network.model

import pl.garrofen.feature.common.IngredientsAllergensShowPolicy

/** The menu of one ordered day: its meal slots with the dishes to choose from. */
data class NetworkDietMenu(
    val dietVariantMeals: List<NetworkMealCategory>,
    val showIngredientsAndAllergensInMenu: IngredientsAllergensShowPolicy,
    val reviewable: Boolean,
    val showDishPhotosInMenu: Boolean,
)

/**
 * orderDayMealId names the slot in the selectDish URL. availableForDishChange together with the
 * dish count decides in MealCategoryUiMapper whether the switch shows.
 */
data class NetworkMealCategory(
    val dietVariantMealId: Long,
    val orderDayMealId: Long,
    val mealId: Long,
    val name: String,
    val sortOrder: Int,
    val availableForDishChange: Boolean,
    val showNutrients: Boolean,
    val dishes: List<NetworkMealDish>,
)

/**
 * A null rating becomes 0 in MealDishUiMapper, and selected marks the dish served in its slot.
 */
data class NetworkMealDish(
    val mealDishId: Long,
    val name: String,
    val description: String?,
    val photo: String?,
    val ingredients: String?,
    val allergens: String?,
    val comment: String?,
    val defaultDish: Boolean,
    val rating: Float?,
    val reply: String?,
    val reviewed: Boolean,
    val selected: Boolean,
)
