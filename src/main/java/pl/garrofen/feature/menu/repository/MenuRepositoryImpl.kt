/*
 * Runs the menu calls of MenuService. Each builds its URL with getEndpointUrl and runs inside
 * defaultApiCall with the session manager and gson, giving the ApiResult the interface declares.
 */
package pl.garrofen.feature.menu.repository

import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.data.api.defaultApiCall
import pl.garrofen.feature.menu.network.MenuService

class MenuRepositoryImpl @Inject constructor(
    private val service: MenuService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), MenuRepository {

    override suspend fun getDietMenu(orderDietId: Long, date: String, orderDayId: Long) = defaultApiCall(sessionManager, gson) {
        // The date string goes into the path exactly as given; it is not formatted here.
        service.getDietMenu(getEndpointUrl("v1/order-diets/$orderDietId/menu/$date"), orderDayId)
    }

    override suspend fun selectDish(dishId: Long, orderDayMealId: Long) = defaultApiCall(sessionManager, gson) {
        // Both ids travel only in the path; the request has no body.
        service.selectDish(getEndpointUrl("v1/order-day-meals/$orderDayMealId/dishes/$dishId"))
    }
}
