package pl.garrofen.feature.menu.mapper

import javax.inject.Inject
import pl.garrofen.feature.common.IngredientsAllergensShowPolicy
import pl.garrofen.feature.common.menu.RecyclerItemsViewMode
import pl.garrofen.feature.menu.network.model.NetworkMealCategory
import pl.garrofen.feature.menu.ui.model.UiMealCategory

class MealCategoryUiMapper @Inject constructor(private val dishUiMapper: MealDishUiMapper) {

    /**
     * One meal slot of the day. Its dishes may be switched only when the slot is open for a dish
     * change, and the switch shows only when there is more than one dish. The slot is its own
     * group until the menu merges slots of one meal.
     */
    fun mapFromNetwork(
        model: NetworkMealCategory,
        ingredientsAllergensShowPolicy: IngredientsAllergensShowPolicy,
        isDayReviewable: Boolean,
        showDishPhoto: Boolean,
    ): UiMealCategory {
        val args = MealDishUiMapper.Args(
            orderDayMealId = model.orderDayMealId,
            categoryName = model.name,
            isDayReviewable = isDayReviewable,
            isOrderDayEditable = model.availableForDishChange,
            isSwitchVisible = model.availableForDishChange && model.dishes.size > 1,
            ingredientsAllergensShowPolicy = ingredientsAllergensShowPolicy,
            showDishPhoto = showDishPhoto,
        )
        return UiMealCategory(
            id = model.orderDayMealId,
            dietVariantMealId = model.dietVariantMealId,
            orderDayMealId = model.orderDayMealId,
            mealId = model.mealId,
            availableForDishChange = model.availableForDishChange,
            dishes = model.dishes.map { dishUiMapper.mapFromNetwork(it, args) },
            hasSelectedDish = model.dishes.any { it.selected },
            name = model.name,
            sortOrder = model.sortOrder,
            reviewable = isDayReviewable,
            showNutrients = model.showNutrients,
            viewMode = RecyclerItemsViewMode.LIST,
            groupOrderDayMealIds = listOf(model.orderDayMealId),
        )
    }
}
