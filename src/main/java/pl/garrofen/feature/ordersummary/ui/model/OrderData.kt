/*
 * Plain data for sending an order and for checking a promo code. OrderData holds OrderDiet
 * entries, each with OrderAddition entries whose AdditionDay items pair a date string with a
 * count. PromoCodeData holds one PromoCodeOrderData per diet. Dates stay strings and money stays
 * BigDecimal throughout. The only behaviour is on OrderDiet: two builders that turn its ids and
 * names into event strings.
 */
package pl.garrofen.feature.ordersummary.ui.model

import java.math.BigDecimal
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.choosecaloric.network.model.PricingModel
import pl.garrofen.feature.common.order.DietVariantMeal
import pl.garrofen.feature.common.order.SelectedMeal
import pl.garrofen.feature.selectdeliverymeals.ui.model.DeliveryDayDisplayMode
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

/** An order of a signed-in user, as the summary sends it. */
data class OrderData(
    val isPaidOnline: Boolean,
    val isCashOnDelivery: Boolean,
    val isPaidWithPos: Boolean,
    val gtvTransactionValue: BigDecimal,
    val expenseDiscountAmount: BigDecimal,
    val deliveryAddressId: Long?,
    val diets: List<OrderDiet>,
    val promoCode: String?,
    val productDiscountPriceAfterPromoCode: BigDecimal?,
    val isAllPaidWithPromoCode: Boolean,
    val testOrder: Boolean,
    val usesUserPoints: Boolean,
    val isAllPaidWithPoints: Boolean,
    val userPointsValue: BigDecimal?,
    val billingEmailAddress: String?,
    val checkedDietDepositsIds: List<Long>,
    val cardId: String,
    val cardType: OnlinePaymentOption,
    val isPaidWithSavedCard: Boolean,
    val deliveryCost: BigDecimal,
    val deliveryMethod: DeliveryMethod,
    val pickupPointId: Long?,
)

/** One diet of a sent order. */
data class OrderDiet(
    val dietId: Long,
    val orderDietId: Long,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long,
    val dietName: String,
    val dietVariantName: String,
    val caloriesDisplayName: String,
    val dietOwner: UiDietOwner,
    val minDate: String,
    val maxDate: String,
    val numberOfDays: Long,
    val dietPrice: BigDecimal,
    val stringDays: List<String>,
    val additions: List<OrderAddition>,
    val isChangeMealsEnabled: Boolean,
    val dietVariantMeal: List<DietVariantMeal>,
    val orderPeriodId: Long?,
    val orderPeriodName: String?,
    val depositIds: List<Long>,
    val selectedMeals: List<SelectedMeal>,
    val pricingModel: PricingModel,
    val priceInRange: BigDecimal,
    val deliveryDayData: String?,
    val deliveryDayDisplayMode: DeliveryDayDisplayMode,
    val menuType: String,
) {
    // Joins the three ids with underscores after a fixed prefix, e.g. dietId 3, dietVariantId 12,
    // dietCaloricVariantId 40 gives "DIET_3_12_40".
    fun generateFbEventDietId(): String = "DIET_%d_%d_%d".format(dietId, dietVariantId, dietCaloricVariantId)

    // Joins the three display names with " · ", e.g. "Keto", "Standard", "2000 kcal" gives "Keto ·
    // Standard · 2000 kcal"; an empty name leaves its slot empty between the separators.
    fun generateFbEventDietName(): String = "%s · %s · %s".format(dietName, dietVariantName, caloriesDisplayName)
}

/**
 * An addition chosen for one diet; selectedDays holds one AdditionDay per date it is ordered for.
 */
data class OrderAddition(
    val additionId: Long,
    val name: String,
    val type: AdditionType,
    val multiplier: Int,
    val price: BigDecimal,
    val selectedDays: List<AdditionDay>,
    val smallImage: String?,
)

/**
 * A date kept as a string, with how many of the addition are ordered on it.
 */
data class AdditionDay(val date: String, val count: Int)

/** What a promo code is checked against. */
data class PromoCodeData(
    val promoCode: String,
    val companyCode: String?,
    val desiredPrice: BigDecimal,
    val deliveryAreaId: Long,
    val deliveryAreaPlaceId: Long?,
    val deliveryHourId: Long?,
    val pickupPointId: Long?,
    val deliveryDaysQuantity: Int,
    val orders: List<PromoCodeOrderData>,
    val deliveryMethod: DeliveryMethod,
)

/**
 * addons defaults to an empty list, so a diet with no additions can leave it out.
 */
data class PromoCodeOrderData(
    val dietId: Long,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long,
    val dietPrice: BigDecimal,
    val addons: List<Long> = emptyList(),
)
