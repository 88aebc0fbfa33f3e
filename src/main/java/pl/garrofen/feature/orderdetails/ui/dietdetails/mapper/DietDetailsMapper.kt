/*
 * Turns a fetched order into the details of one of its diets. It finds the diet by its order-diet
 * id, builds one address line, and copies into a DietAndUi the diet, its days, the weekdays those
 * days fall on, and the order's price, delivery method and pickup point. orderId comes from the
 * caller, not from the details.
 */
package pl.garrofen.feature.orderdetails.ui.dietdetails.mapper

import javax.inject.Inject
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkOrderAddress
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkOrderDetails
import pl.garrofen.feature.orderdetails.ui.dietdetails.DietDetailsProvider.DietAndUi
import pl.garrofen.feature.orderdetails.ui.dietdetails.model.UiAddressAndAdditions
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiDayData
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiDietData
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint
import pl.garrofen.utils.AppDateUtils

/** Picks one diet of an order and maps it with the order's price, address and pickup point. */
class DietDetailsMapper @Inject constructor() {

    fun mapToUi(details: NetworkOrderDetails, orderDietId: Long, orderId: Long): DietAndUi {
        // Throws NoSuchElementException when no diet of the order has this id; if ids repeat, the
        // first match wins.
        val diet = details.diets.first { it.orderDietId == orderDietId }
        // The shown address uses the delivery address when there is one, otherwise the pickup
        // point as "name, city, address", and an empty string when there is neither. For example,
        // no address and a point named P in city C at street S give "P, C, S".
        val formattedAddress = details.address?.let(::formatAddress)
            ?: details.pickupPoint?.let { "${it.name}, ${it.city}, ${it.address}" }.orEmpty()
        // The diet's days feed two lists in the same order: the diet's days, and one
        // address-and-additions row per day that all share the shown address. Null additions
        // become an empty list. orderAddress ignores the pickup point, so its formatted address is
        // empty when the order has no address.
        return DietAndUi(
            dietData = UiDietData(
                orderId = orderId,
                orderDietId = diet.orderDietId,
                dietVariantId = diet.dietVariantId,
                orderPeriodId = diet.orderPeriodId,
                dietName = diet.dietName,
                variantName = diet.variantName.orEmpty(),
                dietOwnerName = diet.dietOwnerName.orEmpty(),
                subscriptionId = diet.subscriptionId,
                days = diet.days.map { UiDayData(it.orderDayId, it.date, it.additions.orEmpty()) },
            ),
            addressAndAdditionsList = diet.days.map { UiAddressAndAdditions(it.date, formattedAddress, it.additions.orEmpty()) },
            // Weekdays 1 (Monday) to 7 (Sunday) the diet's days fall on.
            deliveryDaysOfWeek = diet.days.map { AppDateUtils.parseLocalDateFromString(it.date).dayOfWeek.value }.distinct().sorted(),
            orderPrice = details.price,
            orderAddress = SelectedDeliveryAddressData(userAddressId = details.address?.userAddressId, formattedAddress = details.address?.let(::formatAddress).orEmpty()),
            deliveryMethod = details.deliveryMethod,
            orderPickupPoint = details.pickupPoint?.let { UiPickupPoint(it.pickupPointId, name = it.name, city = it.city, address = it.address) },
        )
    }

    /** "Street 1, 00-001 City": the parts that are present. */
    private fun formatAddress(address: NetworkOrderAddress): String =
        listOfNotNull(
            listOfNotNull(address.street, address.buildingNumber).joinToString(" "),
            listOfNotNull(address.postalCode, address.city).joinToString(" "),
        ).joinToString(", ")
}
