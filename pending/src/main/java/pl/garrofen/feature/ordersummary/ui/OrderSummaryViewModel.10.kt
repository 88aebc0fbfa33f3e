package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.math.BigDecimal
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.ordersummary.network.model.CalculateDeliveryCostRequestDiet
import pl.garrofen.feature.ordersummary.network.model.NetworkCalculateDeliveryCostRequest
import pl.garrofen.feature.ordersummary.ui.model.PromoCodeData
import pl.garrofen.feature.ordersummary.ui.model.PromoCodeOrderData
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedDeliveryAddress
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.defaultPriceScale

class OrderSummaryViewModel(
    private val hasSession: Boolean,
    private val appPreferences: AppPreferences,
    private val orderSummaryProvider: OrderSummaryProvider,
    private val orderSummaryStore: OrderSummaryStore,
    private val loyaltyDelegatesManager: LoyaltyDelegatesManager,
) : ViewModel() {

    /**
     * These lateinit fields must be assigned before any pricing or promo call; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var shoppingCartData: List<ShoppingCartData>
    private lateinit var selectedDaysAsString: List<String>
    private lateinit var deliveryMethod: DeliveryMethod

    private val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>()
    private val promoCodeDataLiveData = MutableLiveData<PromoCodeData>()

    /**
     * A rendezvous channel, so send suspends until a collector receives the event.
     */
    val eventChannel = Channel<OrderSummaryEvent>()

    private suspend fun getCalculatedDeliveryCost(): BigDecimal {
        // Skips the network call when nothing would be sent: with an empty cart, or no diet with
        // delivery days, the cost is zero at the default price scale.
        if (shoppingCartData.isEmpty() || shoppingCartData.none { dietData -> dietData.stringCalendarDays.isNotEmpty() }) {
            return BigDecimal.ZERO.defaultPriceScale()
        }

        setProgressBarVisibility(true)

        val selectedAddress = getSelectedAddress()
        val selectedPickupPoint = getSelectedPickupPoint()
        // Logged-in users are identified by their saved address, guests by the delivery area
        val (deliveryAddressId, deliveryAreaId) = when (deliveryMethod) {
            DeliveryMethod.DELIVERY -> {
                if (hasSession) {
                    selectedAddress?.userAddressId to null
                } else {
                    null to selectedAddress?.deliveryAreaId
                }
            }

            DeliveryMethod.PICKUP -> {
                null to selectedPickupPoint?.deliveryAreaId
            }
        }

        // Sends the same subset the early return checks: diets without delivery days are left out.
        val diets = shoppingCartData
            .filter { dietData -> dietData.stringCalendarDays.isNotEmpty() }
            .map { dietData ->
                CalculateDeliveryCostRequestDiet(
                    dietId = dietData.dietId,
                    deliveryDays = dietData.stringCalendarDays
                )
            }

        val body = NetworkCalculateDeliveryCostRequest(
            deliveryAddressId = deliveryAddressId,
            deliveryAreaId = deliveryAreaId,
            deliveryAreaPlaceId = selectedAddress?.deliveryAreaPlaceId,
            deliveryMethod = deliveryMethod,
            diets = diets,
            latitude = selectedAddress?.latitude,
            longitude = selectedAddress?.longitude,
            regionId = selectedAddress?.regionId,
        )

        val deliveryCost =
            when (val result = orderSummaryProvider.getCalculatedDeliveryCost(body)) {
                is CalculatedDeliveryCostResult.Error -> {
                    // Suspends until the event is collected, so the progress bar stays visible
                    // until then. The cost then falls back to zero so the summary can still be
                    // shown.
                    eventChannel.send(OrderSummaryEvent.MakeError(result.exception))
                    BigDecimal.ZERO.defaultPriceScale()
                }

                is CalculatedDeliveryCostResult.Success -> result.deliveryCost
            }

        setProgressBarVisibility(false)

        return deliveryCost
    }

    /**
     * Guests first try the code as a reference code. Logged-in users always apply it as a promo
     * code.
     */
    fun resolvePromoCode(code: String) {
        if (hasSession)
            setPromoCode(code)
        else
            setRefCode(code)
    }


    private fun setRefCode(promoCode: String) {
        viewModelScope.launch {
            // A code that is not a valid reference code is applied as a promo code
            when (val result = orderSummaryProvider.getReferenceDiscountPercent(promoCode)) {
                is ReferenceDiscountPercentResult.Error -> setPromoCode(promoCode)
                is ReferenceDiscountPercentResult.Success -> {
                    clearPromoCode(true)
                    setRefCodeResult(result.referenceDiscountPercent, promoCode)
                }
            }
            // Runs after either branch, so the store keeps the entered code whether it resolved as
            // a reference or a promo code.
            orderSummaryStore.updatePromoCodeData(promoCode)
        }

    }

    private fun setRefCodeResult(referenceDiscountPercent: Double?, promoCode: String) {
        // Leaves the items unchanged when there is no positive discount or no items are loaded
        // yet.
        if (referenceDiscountPercent == null || referenceDiscountPercent <= 0.0) return

        val orderSummaryItemsData = orderSummaryItems.value ?: return

        val updatedOrderSummaryItems = orderSummaryItemsData.map { uiOrderSummaryItem ->
            when (uiOrderSummaryItem) {
                is UiExpense -> {
                    // The discounted price never drops below zero; the original price is kept as the old price
                    val totalPriceCopy = uiOrderSummaryItem.totalPrice
                    // The percent is a fraction. For example, 100.00 with 0.15 gives 100.00 -
                    // 15.00 = 85.00. Going through toString gives BigDecimal the short decimal
                    // text of the double rather than its exact binary value.
                    val totalPriceAfterDiscount = totalPriceCopy.subtract(
                        totalPriceCopy.multiply(BigDecimal(referenceDiscountPercent.toString()))
                    ).coerceAtLeast(BigDecimal.ZERO)
                    uiOrderSummaryItem.copy(
                        totalPrice = totalPriceAfterDiscount.defaultPriceScale(),
                        oldPrice = totalPriceCopy
                    )
                }

                is UiDiscountCode -> {
                    // An item without refCodeData keeps null.
                    val refData = uiOrderSummaryItem.refCodeData?.copy(
                        code = promoCode,
                        referenceDiscountPercent = referenceDiscountPercent
                    )
                    uiOrderSummaryItem.copy(refCodeData = refData)
                }

                else -> uiOrderSummaryItem
            }
        }

        // Loyalty entries are recomputed from the discounted list before the bottom sheet is
        // rebuilt from it.
        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(updatedOrderSummaryItems)
        orderSummaryStore.updateBottomSheetData(getSummaryBottomSheetData())
    }

    private fun setPromoCode(promoCode: String) {
        // Without loaded items nothing changes, and the store is not updated either.
        val orderSummaryItemsValue = orderSummaryItems.value ?: return
        orderSummaryItemsValue.map { uiOrderSummaryItem ->
            when (uiOrderSummaryItem) {
                is UiDiscountCode -> {
                    uiOrderSummaryItem.copy(promoCode = promoCode)
                }

                else -> uiOrderSummaryItem
            }
        }.run {
            orderSummaryItems.value = this
            orderSummaryStore.updatePromoCodeData(promoCode)
        }

        val deliveryAreaId =
            when (deliveryMethod) {
                // The !! relies on the list assigned just above. The first selected address or
                // pickup point supplies the area.
                DeliveryMethod.DELIVERY -> orderSummaryItems.value!!.filterIsInstance<UiSelectedDeliveryAddress>()
                    .firstOrNull()?.deliveryAreaId
                DeliveryMethod.PICKUP -> orderSummaryItems.value!!.filterIsInstance<UiSelectedPickupPoint>()
                    .firstOrNull()?.deliveryAreaId
            }
        val companyCode = appPreferences.companyStorage.code
        // When a reference discount set oldPrice, the promo code is priced from the undiscounted
        // total.
        val promoCodeBasePrice = findUiExpense().oldPrice ?: findUiExpense().totalPrice
        // The item and the store already hold the code, but no PromoCodeData is emitted without a
        // delivery area.
        if (deliveryAreaId == null) return
        promoCodeDataLiveData.value = PromoCodeData(
            promoCode = promoCode,
            companyCode = companyCode,
            desiredPrice = promoCodeBasePrice,
            deliveryAreaId = deliveryAreaId,
            deliveryAreaPlaceId = orderSummaryItems.value!!.filterIsInstance<UiSelectedDeliveryAddress>()
                .firstOrNull()?.deliveryAreaPlaceId,
            deliveryHourId = orderSummaryItems.value!!.filterIsInstance<UiSelectedDeliveryAddress>()
                .firstOrNull()?.deliveryHourId,
            pickupPointId = orderSummaryItems.value!!.filterIsInstance<UiSelectedPickupPoint>()
                .firstOrNull()?.pickupPointId,
            deliveryDaysQuantity = selectedDaysAsString.size,
            orders = shoppingCartData.map { orderItem ->
                PromoCodeOrderData(
                    dietId = orderItem.dietId,
                    dietVariantId = orderItem.dietVariantId,
                    dietCaloricVariantId = orderItem.dietCaloricVariantId,
                    dietPrice = orderItem.dietPrice,
                    addons = emptyList(),
                )
            },
            deliveryMethod = deliveryMethod,
        )
    }
}
