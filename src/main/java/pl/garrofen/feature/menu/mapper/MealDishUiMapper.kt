/*
 * Turns one network dish into the dish row shown in a day's menu. MealCategoryUiMapper builds Args
 * once per meal slot. So every dish of a slot shares the same editability, switch visibility,
 * review flag, ingredients and allergens policy, and photo setting.
 */
package pl.garrofen.feature.menu.mapper

import javax.inject.Inject
import pl.garrofen.feature.common.IngredientsAllergensShowPolicy
import pl.garrofen.feature.menu.network.model.NetworkMealDish
import pl.garrofen.feature.menu.ui.model.UiMealDish
import pl.garrofen.feature.menu.ui.model.UiMealDishDescription

class MealDishUiMapper @Inject constructor() {

    /** The meal slot and day-level settings a dish is shown with. */
    data class Args(
        val orderDayMealId: Long,
        val categoryName: String,
        val isDayReviewable: Boolean,
        val isOrderDayEditable: Boolean,
        val isSwitchVisible: Boolean,
        val ingredientsAllergensShowPolicy: IngredientsAllergensShowPolicy,
        val showDishPhoto: Boolean,
    )

    /**
     * A null rating becomes 0. Expanded starts false, so each fresh mapping shows the dish
     * collapsed. The row id is the dish id, while the slot id comes from Args, so the same dish in
     * two slots keeps both ids apart.
     */
    fun mapFromNetwork(model: NetworkMealDish, args: Args): UiMealDish = UiMealDish(
        id = model.mealDishId,
        orderDayMealId = args.orderDayMealId,
        dish = UiMealDishDescription(model.name, model.description, model.photo, model.ingredients, model.allergens),
        categoryName = args.categoryName,
        comment = model.comment,
        defaultDish = model.defaultDish,
        rating = model.rating ?: 0f,
        reply = model.reply,
        reviewed = model.reviewed,
        reviewable = args.isDayReviewable,
        selected = model.selected,
        ingredientsAllergensShowPolicy = args.ingredientsAllergensShowPolicy,
        canBeChanged = args.isOrderDayEditable,
        isCheckboxVisible = args.isSwitchVisible,
        showDishPhotosInMenu = args.showDishPhoto,
        expanded = false,
    )
}
