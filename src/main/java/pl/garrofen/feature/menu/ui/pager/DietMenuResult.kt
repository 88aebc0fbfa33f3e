/*
 * Outcomes of loading a day's menu and of selecting a dish, each either the mapped UI data or the
 * ApiException that stopped it.
 */
package pl.garrofen.feature.menu.ui.pager

import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.feature.menu.ui.model.UiMealCategory
import pl.garrofen.feature.menu.ui.model.UiMealDish

sealed class DietMenuResult {
    data class Success(val data: List<UiMealCategory>) : DietMenuResult()
    data class Error(val exception: ApiException) : DietMenuResult()
}

sealed class SelectDishResult {
    data class Success(val dish: UiMealDish) : SelectDishResult()
    data class Error(val exception: ApiException) : SelectDishResult()
}
