/*
 * Turns menu repository calls into UI results. Each method calls the repository and passes an
 * error on unchanged inside an Error result. On success, it maps the network data with the
 * injected mappers into a Success result. getDietMenu maps a whole day's categories. selectDish
 * maps the single dish the repository returns, using context taken from the dish passed in.
 */
package pl.garrofen.feature.menu.ui.pager

import javax.inject.Inject

import pl.garrofen.data.api.ApiResult
import pl.garrofen.feature.menu.mapper.MealCategoryUiMapper
import pl.garrofen.feature.menu.mapper.MealDishUiMapper
import pl.garrofen.feature.menu.repository.MenuRepository
import pl.garrofen.feature.menu.ui.model.UiMealDish

class MenuPagerProvider @Inject constructor(
    private val menuRepository: MenuRepository,
    private val categoryUiMapper: MealCategoryUiMapper,
    private val dishUiMapper: MealDishUiMapper
) {

    suspend fun getDietMenu(query: DietMenuQuery): DietMenuResult {
        return when (
            val result = menuRepository.getDietMenu(
                orderDietId = query.orderDietId,
                date = query.day,
                orderDayId = query.orderDayId
            )
        ) {
            is ApiResult.Error -> DietMenuResult.Error(result.error)

            is ApiResult.Success -> {
                val dietMenuData = result.data

                // The same day-level flags from the response (allergen policy, reviewability,
                // photo visibility) go into every category mapping. An empty meal list still
                // yields Success with an empty list.
                val uiCategories = dietMenuData.dietVariantMeals.map { apiCategory ->
                    categoryUiMapper.mapFromNetwork(
                        model = apiCategory,
                        ingredientsAllergensShowPolicy = dietMenuData.showIngredientsAndAllergensInMenu,
                        isDayReviewable = dietMenuData.reviewable,
                        showDishPhoto = dietMenuData.showDishPhotosInMenu
                    )
                }
                DietMenuResult.Success(uiCategories)
            }
        }
    }

    /**
     * Query for getDietMenu; day is handed to the repository's date parameter as the same string.
     */
    data class DietMenuQuery(
        val orderDietId: Long,
        val orderDayId: Long,
        val day: String
    )

    suspend fun selectDish(dish: UiMealDish): SelectDishResult {
        return when (
            val result = menuRepository.selectDish(
                dishId = dish.id,
                orderDayMealId = dish.orderDayMealId
            )
        ) {
            is ApiResult.Error -> SelectDishResult.Error(result.error)

            is ApiResult.Success -> {
                val dishModel = result.data

                // The response supplies the dish fields, while Args copies context from the dish
                // passed in (meal slot id, category name, reviewable and editable flags, checkbox
                // visibility, display policies). The mapped dish therefore keeps that dish's
                // settings.
                val mappedDish = dishUiMapper.mapFromNetwork(
                    model = dishModel,
                    args = MealDishUiMapper.Args(
                        orderDayMealId = dish.orderDayMealId,
                        categoryName = dish.categoryName,
                        isDayReviewable = dish.reviewable,
                        isOrderDayEditable = dish.canBeChanged,
                        isSwitchVisible = dish.isCheckboxVisible,
                        ingredientsAllergensShowPolicy = dish.ingredientsAllergensShowPolicy,
                        showDishPhoto = dish.showDishPhotosInMenu
                    )
                )
                SelectDishResult.Success(mappedDish)
            }
        }
    }
}
