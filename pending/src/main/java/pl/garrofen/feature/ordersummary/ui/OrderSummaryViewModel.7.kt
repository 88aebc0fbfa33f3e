package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryNoAccountRequest
import pl.garrofen.feature.ordersummary.ui.model.AdditionDay
import pl.garrofen.feature.ordersummary.ui.model.OrderAddition
import pl.garrofen.feature.ordersummary.ui.model.OrderDiet
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeposits
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.utils.FirebaseEventsResult

class OrderSummaryViewModel(
    private val orderSummaryProvider: OrderSummaryProvider,
) : ViewModel() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var shoppingCartData: List<ShoppingCartData>

    /**
     * Buffered, so send suspends only when the buffer is full. Events reach the collector in the
     * order they were sent.
     */
    private val eventChannel = Channel<OrderSummaryEvent>(Channel.BUFFERED)

    private val orderSummaryItems: MutableLiveData<List<UiOrderSummaryItem>> =
        MutableLiveData<List<UiOrderSummaryItem>>()

    private fun sendNoSessionOrder(
        sendOrderRequestBody: NetworkOrderSummaryNoAccountRequest,
        isAllPaidWithPoints: Boolean,
        deliveryCost: BigDecimal,
        orderDietList: List<OrderDiet>,
        password: String,
    ) {
        viewModelScope.launch {
            // The progress bar is shown and the root layout hidden before the request starts.
            setProgressBarVisibility(true)
            eventChannel.send(OrderSummaryEvent.SetRootLayoutVisibility(false))

            when (
                val result =
                    orderSummaryProvider.sendNoSessionOrder(
                        sendOrderRequestBody,
                        isAllPaidWithPoints,
                        deliveryCost,
                        orderDietList,
                        password,
                    )
            ) {
                is SendOrderNoSessionResult.Error -> {
                    // On error no confirmation or analytics events are sent, and the progress bar
                    // is hidden.
                    eventChannel.send(OrderSummaryEvent.HandleSendOrderError(result.exception))
                    setProgressBarVisibility(false)
                    return@launch
                }
                is SendOrderNoSessionResult.Success -> {
                    val resultData = result.result
                    eventChannel.send(
                        OrderSummaryEvent.ShowAddedLoyaltyPointsToast(
                            resultData.addedLoyaltyPoints,
                        ),
                    )
                    eventChannel.send(
                        OrderSummaryEvent.LogOrderPurchaseEvent(FirebaseEventsResult.OK, resultData.paymentType),
                    )
                    // The toast and the purchase log are sent first, so they are queued before
                    // navigation leaves this screen.
                    eventChannel.send(OrderSummaryEvent.NavigateToConfirmationFragment(resultData))
                    setProgressBarVisibility(false)
                }
            }
        }
    }

    // Cart entries without a diet owner or without any calendar days are skipped.
    private fun mapShoppingCartDataToOrderDietList(shoppingCartData: List<ShoppingCartData>): List<OrderDiet> {
        return buildList {
            shoppingCartData.forEach {
                // Day strings are compared lexicographically, so min and max are the first and
                // last dates only if the strings sort in date order.
                val minDate = it.stringCalendarDays.minOrNull() ?: return@forEach
                val maxDate = it.stringCalendarDays.maxOrNull() ?: return@forEach
                // Deposit ids are passed in reverse of the cart's selection order. The dietOwner
                // check runs while the arguments are built, before anything is added.
                add(
                    OrderDiet(
                        dietId = it.dietId,
                        orderDietId = it.orderDietId,
                        dietVariantId = it.dietVariantId,
                        dietCaloricVariantId = it.dietCaloricVariantId,
                        dietName = it.dietName,
                        dietVariantName = it.dietVariantName,
                        caloriesDisplayName = it.caloriesDisplayName,
                        dietOwner = it.dietOwner ?: return@forEach,
                        minDate = minDate,
                        maxDate = maxDate,
                        numberOfDays = it.numberOfDays,
                        dietPrice = it.dietPrice,
                        stringDays = it.stringCalendarDays,
                        additions =
                            if (it.menuType == "ALA_CARTE") {
                                // Each à la carte meal addition becomes its own OrderAddition with
                                // a single day, taken from its tab's date, carrying the count for
                                // that day.
                                it.alaCarteSelectedAdditions.flatMap { addition ->
                                    addition.selectedAdditions.map { mealAddition ->
                                        OrderAddition(
                                            id = mealAddition.additionId,
                                            name = mealAddition.addition.name,
                                            type = mealAddition.addition.type,
                                            multiplier = mealAddition.count,
                                            finalPrice = mealAddition.addition.price,
                                            selectedDays = listOf(AdditionDay(addition.tabData.date, mealAddition.count)),
                                            mobileImageMSquare = mealAddition.addition.image?.squareImage,
                                        )
                                    }
                                }
                            } else {
                                // Scheduled additions keep only days with a non-zero multiplier.
                                // Days with multiplier 0 are dropped, not sent.
                                it.additions.map { addition ->
                                    OrderAddition(
                                        id = addition.id,
                                        name = addition.name,
                                        type = addition.additionType,
                                        multiplier = addition.multiplier,
                                        finalPrice = addition.price,
                                        selectedDays =
                                            addition.customScheduleSelectedDays.filter { day ->
                                                day.multiplier != 0
                                            }.map { day ->
                                                AdditionDay(day.dayAsString, day.multiplier)
                                            },
                                        mobileImageMSquare = addition.smallImage,
                                    )
                                }
                            },
                        isChangeMealsEnabled = it.mealsSelectionEnabled,
                        dietVariantMeal = it.dietVariantMeals,
                        orderPeriodId = it.orderPeriodId,
                        orderPeriodName = it.orderPeriodName,
                        depositIds = it.selectedDietRefundableDepositsIds.reversed(),
                        selectedMeals =
                            if (it.menuType == "ALA_CARTE") {
                                it.selectedMeals
                            } else {
                                it.selectedMeals
                            },
                        pricingModel = it.pricingModel,
                        priceInRange = it.priceInRange,
                        deliveryDayData = it.deliveryDayData,
                        deliveryDayDisplayMode = it.deliveryDayDisplayMode,
                        menuType = it.menuType,
                    ),
                )
            }
        }
    }

    private fun isAllPaidWithPromoCode(): Boolean {
        val expense = findUiExpense()
        // Prices are rounded to whole units with HALF_UP, so 0.49 counts as zero while 0.50
        // becomes 1 and blocks the zero check.
        val roundedRefundablePrice = expense.refundableOrderDepositsPrice.setScale(0, RoundingMode.HALF_UP)
        val roundedDietsPrice = expense.refundableDietsDepositsPrice.setScale(0, RoundingMode.HALF_UP)
        val zeroPrice = BigDecimal.ZERO.setScale(0, RoundingMode.HALF_UP)

        // Any deposit that rounds above zero still has to be paid, so the order is not treated as
        // fully covered by a code.
        if (roundedRefundablePrice <= zeroPrice && roundedDietsPrice <= zeroPrice) {
            // Without a discount code item this falls through to false, even when the total is
            // zero.
            findUiDiscountCode()?.let {
                val roundedTotalPrice = expense.totalPrice.setScale(0, RoundingMode.HALF_UP)
                val addedRefCode = orderSummaryItems.value?.filterIsInstance<UiDiscountCode>()?.firstOrNull()?.refCodeData?.refCode
                // Either a non-empty promo code or a non-blank referral code on the first
                // UiDiscountCode item is enough.
                return roundedTotalPrice <= zeroPrice &&
                    (it.promoCode.isNotEmpty() || !addedRefCode.isNullOrBlank())
            }
        }

        return false
    }

    private fun getOrderRefundableCheckedDepositsIds(): List<Long> {
        orderSummaryItems.value ?: return emptyList()
        // Only the first UiOrderDeposits item is read. With no summary items or no deposit item,
        // the result is empty.
        val uiDeposits = orderSummaryItems.value?.filterIsInstance<UiOrderDeposits>()?.firstOrNull() ?: return emptyList()
        return uiDeposits.orderDepositsItems.filter { it.isSelected }.map { it.refundableDepositId }
    }
}
