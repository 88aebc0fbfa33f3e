package pl.garrofen.feature.order.ui.model

import java.math.BigDecimal
import pl.garrofen.base.ui.adapter.delegates.addition.UiAddition
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.DietVariantMeal
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.order.network.model.DietCategory
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

/** One diet to price for the cart: the diet chosen, how it is delivered and what comes with it. */
data class DataQuery(
    val dietId: Long,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long,
    val deliveryMethod: DeliveryMethod,
    val deliveryAreaId: Long? = null,
    val addressData: SelectedDeliveryAddressData? = null,
    val orderDietId: Long? = null,
    val dietDescription: String? = null,
    val mealsSelectionEnabled: Boolean = false,
    val menuSelectionEnabled: Boolean = false,
    val dietVariantMeals: List<DietVariantMeal> = emptyList(),
    val dietOwner: UiDietOwner? = null,
    val menuType: String = "",
)

/** Prices, the user's discount, order periods and additions of one diet's caloric variant. */
data class DiscountsAndAdditions(
    val dietName: String,
    val dietVariantName: String,
    val calories: Int,
    val caloriesDisplayName: String,
    val price: BigDecimal,
    val pickupPrice: BigDecimal,
    val userDiscount: BigDecimal,
    val userDiscountAmount: BigDecimal,
    val orderPeriods: List<UiOrderPeriodItem>,
    val addition: List<UiAddition>,
)

data class UiOrderPeriodItem(val itemId: Long, val testOrder: Boolean)

/** The user's last order (null without one) and the company's diet categories. */
data class LastOrderDietCategories(
    val order: UiRepeatOrder?,
    val categories: List<DietCategory>,
)

/** An earlier order, with the diets it held, to order again. */
data class UiRepeatOrder(
    val orderId: Long,
    val dietList: List<UiRepeatOrderDiet>?,
)

data class UiRepeatOrderDiet(
    val orderDietId: Long,
    val dietId: Long?,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long?,
    val dietName: String,
    val dietVariantName: String,
    val caloriesDisplayName: String,
)
