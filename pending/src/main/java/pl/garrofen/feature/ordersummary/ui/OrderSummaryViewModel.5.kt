package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.math.BigDecimal
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.ordersummary.ui.model.OnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.OrderData
import pl.garrofen.feature.ordersummary.ui.model.UiEmailAddress
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem

class OrderSummaryViewModel : ViewModel() {

    private val orderSummaryItems: MutableLiveData<List<UiOrderSummaryItem>> = MutableLiveData<List<UiOrderSummaryItem>>()

    private val orderDataLiveData: MutableLiveData<OrderData> = MutableLiveData<OrderData>()

    /**
     * An empty code is sent as null.
     */
    private var promoCode: String = ""

    private var testOrder: Boolean = false

    /**
     * Must be assigned before an order request is built, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deliveryMethod: DeliveryMethod


    // Builds the order data for an existing user from the summary items and publishes it.
    private fun createExistingUserSendOrderRequest() {
        val paymentMethodData = findUiPaymentMethod()
        val deliveryAddressData = findUiSelectedDeliveryAddress()
        val selectedPickupPoints = findUiSelectedPickupPoint()
        val expenseData = findUiExpense()

        val refundableDietsDepositsPrice = expenseData.refundableDietsDepositsPrice
        val refundableOrderDepositsPrice = expenseData.refundableOrderDepositsPrice

        val refundableDepositsPrice = refundableDietsDepositsPrice.add(refundableOrderDepositsPrice)

        // An empty cart sums to zero; items priced 50.00 and 30.00 give 80.00.
        val cartTotalPrice = shoppingCartData.fold(
            BigDecimal.ZERO,
            { accumulatedPrice, dietItem ->
                accumulatedPrice.add(dietItem.totalPrice)
            })

        var orderDietPrice = cartTotalPrice
        orderDietPrice = orderDietPrice.add(countAdditionPrice())

        // Throws NoSuchElementException when no delivery cost item exists, so one must be present
        // before this runs.
        val totalDeliveryCost = findUiOrderDeliveryCost().first().totalDeliveryCost
        orderDietPrice = orderDietPrice.add(totalDeliveryCost)
        val orderDietPriceWithExclusions = orderDietPrice.add(countExclusionsPrice(findUiOrderInfo()))

        // Cart 80.00, additions 5.00, delivery 10.00, exclusions 3.00 and deposits 2.00 give
        // 100.00.
        val totalPriceWithGrossiesOrDietsRefundableDeposits =
            orderDietPriceWithExclusions.add(refundableDepositsPrice)
        // Read only as the fallback for expenseDiscountAmount when oldPrice is null.
        val gtvTransactionValue =
            expenseData.totalPrice.add(refundableDepositsPrice)
        // Null when no oldPrice exists, in which case the order falls back to gtvTransactionValue.
        val expenseDiscountAmount = expenseData.oldPrice?.add(refundableDepositsPrice)
        val shoppingCartDataList = mapShoppingCartDataToOrderDietList(shoppingCartData)
        val selectedStripePaymentCard =
            findUiOnlinePaymentOptions()?.firstOrNull()?.stripePaymentCards
                ?.firstOrNull { it.isSelected }
        val isSavedCard =
            findUiOnlinePaymentOptions()?.firstOrNull()?.stripePaymentCards
                ?.firstOrNull { it.isSelected }?.isSavedCard
        val emailAddress = orderSummaryItems.value?.filterIsInstance<UiEmailAddress>()?.firstOrNull()
        val orderPayByLoyaltyPoints = findUiPayByLoyaltyPoints()

        val isAllPaidWithPromoCode = isAllPaidWithPromoCode()

        // Uses item 0's checked state when that item exists, even if it is unchecked. Only when it
        // is absent does this fall back to full loyalty-point payment, then to full promo-code
        // payment.
        val isPaidOnline =
            paymentMethodData.find { it.itemId == 0L }?.isChecked
                ?: orderPayByLoyaltyPoints?.isAllPaidWithPoints
                ?: isAllPaidWithPromoCode
        // Payment items missing from the summary count as unchecked.
        val isCashOnDelivery = paymentMethodData.find { it.itemId == 1L }?.isChecked ?: false
        val isPaidWithPos = paymentMethodData.find { it.itemId == 2L }?.isChecked ?: false

        val deliveryAddressId = deliveryAddressData.firstOrNull()?.userAddressId

        // A billing email is sent only while its field is visible.
        val emailFromInput = emailAddress?.takeIf { it.isVisible }?.emailFromInput

        val deposits = getOrderRefundableCheckedDepositsIds()

        val orderData =
            OrderData(
                isPaidOnline = isPaidOnline,
                isCashOnDelivery = isCashOnDelivery,
                isPaidWithPos = isPaidWithPos,
                gtvTransactionValue = totalPriceWithGrossiesOrDietsRefundableDeposits,
                expenseDiscountAmount = expenseDiscountAmount ?: gtvTransactionValue,
                deliveryAddressId = deliveryAddressId,
                shoppingCartData = shoppingCartDataList,
                promoCode = promoCode.ifEmpty { null },
                productDiscountPriceAfterPromoCode = if (expenseData.oldPrice != null) expenseData.totalPrice else null,
                promoCodeIsCorrect = isAllPaidWithPromoCode,
                testOrder = testOrder,
                usesUserPoints = findUiPayByLoyaltyPoints()?.isPayByPointsChecked ?: false,
                fullyPaidByPoints = orderPayByLoyaltyPoints?.isAllPaidWithPoints ?: false,
                userPointsValue = orderPayByLoyaltyPoints?.amountPaidWithPoints,
                billingEmailAddress = emailFromInput,
                checkedDietDepositsIds = deposits,
                cardId = selectedStripePaymentCard?.takeIf { it.isSavedCard }?.paymentMethodId
                    ?: "",
                cardType = selectedStripePaymentCard?.paymentOption
                    ?: OnlinePaymentOption.ONE_TIME_PAYMENT,
                cardIsSaved = isSavedCard ?: false,
                deliveryCost = findUiOrderDeliveryCost().first().totalDeliveryCost,
                deliveryMethod = deliveryMethod,
                pickupPointId = selectedPickupPoints?.firstOrNull()?.pickupPointId
            )

        logInitiateCheckoutEvent(orderData)
        logBeginCheckoutEvent(orderData)
        orderDataLiveData.value = orderData
    }
}
