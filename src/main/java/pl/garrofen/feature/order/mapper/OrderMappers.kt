/*
 * Holds three mappers for the order flow. OrderMapper turns a page of past orders into the one
 * order to repeat. NetworkDietMapper turns offered diets into choosable ones.
 * SelectDeliveryDaysDiscountsMapper fills gaps in a diet variant's price and discount data with
 * defaults. Missing names become empty strings throughout.
 */
package pl.garrofen.feature.order.mapper

import java.math.BigDecimal
import javax.inject.Inject
import pl.garrofen.base.ui.adapter.delegates.addition.UiAddition
import pl.garrofen.feature.common.orders.network.model.list.NetworkOrdersV2
import pl.garrofen.feature.order.network.model.NetworkDiet
import pl.garrofen.feature.order.network.model.NetworkDiscountsAndAdditions
import pl.garrofen.feature.order.ui.model.DiscountsAndAdditions
import pl.garrofen.feature.order.ui.model.UiChooseADiet
import pl.garrofen.feature.order.ui.model.UiOrderPeriodItem
import pl.garrofen.feature.order.ui.model.UiRepeatOrder
import pl.garrofen.feature.order.ui.model.UiRepeatOrderDiet

/** The first order of a page (the newest), or null when the page holds none. */
class OrderMapper @Inject constructor() {
    /**
     * Only the first entry of content is used; a null or empty content gives null, and a null
     * diets list stays null in UiRepeatOrder.
     */
    fun mapFromNetwork(orders: NetworkOrdersV2): UiRepeatOrder? = orders.content?.firstOrNull()?.let { order ->
        UiRepeatOrder(
            orderId = order.orderId,
            dietList = order.diets?.map {
                // Ids pass through as given; only the three display names are defaulted.
                UiRepeatOrderDiet(
                    orderDietId = it.orderDietId,
                    dietId = it.dietId,
                    dietVariantId = it.dietVariantId,
                    dietCaloricVariantId = it.dietCaloricVariantId,
                    dietName = it.dietName.orEmpty(),
                    dietVariantName = it.dietVariantName.orEmpty(),
                    caloriesDisplayName = it.caloriesDisplayName.orEmpty(),
                )
            },
        )
    }
}

class NetworkDietMapper @Inject constructor() {
    /**
     * Keeps only the id and the name; the description is dropped.
     */
    fun mapFromNetwork(diets: List<NetworkDiet>): List<UiChooseADiet> = diets.map { UiChooseADiet(it.dietId, it.name.orEmpty()) }
}

/** Without a pickup price, pickup costs as much as delivery; a missing discount is none. */
class SelectDeliveryDaysDiscountsMapper @Inject constructor() {
    /**
     * For example, price 25.00 with no pickupPrice gives a pickupPrice of 25.00, and a null
     * userDiscount gives 0.0; calories default to 0, testOrder defaults to false and missing lists
     * become empty.
     */
    fun mapFromNetwork(network: NetworkDiscountsAndAdditions): DiscountsAndAdditions = DiscountsAndAdditions(
        dietName = network.dietName.orEmpty(),
        dietVariantName = network.dietVariantName.orEmpty(),
        calories = network.calories ?: 0,
        caloriesDisplayName = network.caloriesDisplayName.orEmpty(),
        price = network.price,
        pickupPrice = network.pickupPrice ?: network.price,
        userDiscount = network.userDiscount ?: NO_DISCOUNT,
        userDiscountAmount = network.userDiscountAmount ?: NO_DISCOUNT,
        orderPeriods = network.orderPeriods.orEmpty().map { UiOrderPeriodItem(it.itemId, it.testOrder == true) },
        addition = network.additions.orEmpty().map { UiAddition(id = it.id, name = it.name, price = it.price) },
    )

    private companion object {
        /** The scale OrderProvider compares against when it drops a zero discount. */
        val NO_DISCOUNT = BigDecimal.ZERO.setScale(1)
    }
}
