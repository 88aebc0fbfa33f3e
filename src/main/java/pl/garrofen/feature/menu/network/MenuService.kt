/*
 * Retrofit calls of the menu, each given its full URL per call through @Url. getDietMenu adds
 * orderDayId as a query, and selectDish is a PUT with no body that answers with the dish.
 */
package pl.garrofen.feature.menu.network

import pl.garrofen.feature.menu.network.model.NetworkDietMenu
import pl.garrofen.feature.menu.network.model.NetworkMealDish
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface MenuService {
    @GET
    suspend fun getDietMenu(@Url url: String, @Query("orderDayId") orderDayId: Long): NetworkDietMenu

    @PUT
    suspend fun selectDish(@Url url: String): NetworkMealDish
}
