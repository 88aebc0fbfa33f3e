/*
 * Maps a page of fetched orders into list rows in the same order. createdAt becomes the date
 * unchanged, the price is formatted with the app preferences, and diet names are joined as "A, B",
 * with null names giving an empty string.
 */
package pl.garrofen.feature.orders.ui.list

import javax.inject.Inject
import pl.garrofen.feature.common.orders.network.model.list.NetworkOrders
import pl.garrofen.feature.orders.ui.list.model.UiOrders
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.formatCurrency

class OrdersMapper @Inject constructor(private val appPreferences: AppPreferences) {

    fun mapFromNetwork(orders: NetworkOrders): List<UiOrders> = orders.content.map {
        UiOrders(
            orderId = it.orderId,
            date = it.createdAt,
            price = it.price.formatCurrency(appPreferences),
            paymentState = it.paymentState,
            diets = it.diets.orEmpty().joinToString(", "),
        )
    }
}
