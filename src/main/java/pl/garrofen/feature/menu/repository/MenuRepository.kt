package pl.garrofen.feature.menu.repository

import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.data.api.ApiResult
import pl.garrofen.feature.menu.network.model.NetworkDietMenu
import pl.garrofen.feature.menu.network.model.NetworkMealDish

interface MenuRepository {
    suspend fun getDietMenu(orderDietId: Long, date: String, orderDayId: Long): ApiResult<NetworkDietMenu, ApiException>

    /** Makes the dish the one served in the meal slot; answers with the dish as now selected. */
    suspend fun selectDish(dishId: Long, orderDayMealId: Long): ApiResult<NetworkMealDish, ApiException>
}
