package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.OrderStore
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.dietconfiguration.ui.model.DietConfigurationFragmentArgs
import pl.garrofen.feature.order.ui.model.OrderPath
import pl.garrofen.feature.ordersummary.network.model.DepositType
import pl.garrofen.feature.ordersummary.ui.model.EmailInputError
import pl.garrofen.feature.ordersummary.ui.model.UiEmailAddress
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOptions
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeposits
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit

class OrderSummaryViewModel(
    private val loyaltyDelegatesManager: LoyaltyDelegatesManager,
    private val orderStore: OrderStore,
    private val hasSession: Boolean,
) : ViewModel() {
    private lateinit var deliveryMethod: DeliveryMethod
    lateinit var shoppingCartData: List<ShoppingCartData>
    private var testOrder = false

    ///////////////////////////////////////////////////////////////////////////
    // fragment state
    ///////////////////////////////////////////////////////////////////////////
    private lateinit var uiState: StateFlow<UiOrderSummaryState>
    private lateinit var eventChannel: Channel<OrderSummaryEvent>
    private lateinit var orderSummaryItems: MutableLiveData<List<UiOrderSummaryItem>>

    /**
     * Returns null when no cart entry has this diet order id. It reads `uiState` and
     * `deliveryMethod`, so both must be initialised before this runs.
     */
    private fun getDietConfigurationFragmentArgs(orderDietId: Long?) =
        shoppingCartData.firstOrNull { it.orderDietId == orderDietId }?.let { data ->
            DietConfigurationFragmentArgs(
                dietId = data.dietId,
                dietVariantId = data.dietVariantId,
                dietCaloricVariantId = data.dietCaloricVariantId,
                initiallyOpenStepTwoForSelectedOrderDietId = orderDietId,
                orderDietId = orderDietId,
                orderPeriodId = data.orderPeriodId,
                selectedDietMealsIdWithCount = data.dietVariantMeals.map { it.dietVariantMealId to it.numberOfDishes },
                additions = data.additions.map { it.id to it.multiplier.toLong() },
                dietName = data.dietName,
                dietShortDescription = data.dietDescription,
                dietImagePath = data.dietImage.orEmpty(),
                isTestOrder = testOrder,
                orderPath = OrderPath.EDIT_ORDER,
                selectedDeliveryAddressData = uiState.value.selectedDeliveryAddressData,
                shoppingCart = shoppingCartData,
                deliveryMethod = deliveryMethod,
                selectedPickupPoint = uiState.value.pickupPoint,
                dietOwner = data.dietOwner,
                menuId = data.menuType
            )
        }

    /**
     * Any cart entry with zero days fails this check. An empty cart passes.
     */
    fun validateOrderPeriods() = shoppingCartData.none { it.numberOfDays == 0L }

    fun validateEmail(): Boolean {
        // Without a session, the email is never checked.
        if (!hasSession) return true
        // A missing item list fails validation. A missing or hidden email component passes.
        val items = orderSummaryItems.value ?: return false
        val uiEmailAddressComponent =
            items.filterIsInstance<UiEmailAddress>().firstOrNull()
                ?: return true

        if (!uiEmailAddressComponent.isVisible) return true

        val email = uiEmailAddressComponent.emailFromInput

        if (email.isNullOrEmpty()) {
            // The error is written into the item state so the field shows it, and validation then
            // fails.
            orderSummaryItems.value = items.map { item ->
                if (item is UiEmailAddress) {
                    item.copy(isError = EmailInputError.Required)
                } else {
                    item
                }
            }
            return false
        }

        if (!email.matches(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"))) {
            orderSummaryItems.value = items.map { item ->
                if (item is UiEmailAddress) {
                    item.copy(isError = EmailInputError.InvalidInput)
                } else {
                    item
                }
            }
            return false
        }

        return true
    }

    fun onDepositItemClicked(changedDepositItem: UiRefundableDeposit) {

        when (changedDepositItem.depositType) {
            // The `let` block ends in an assignment, so it yields Unit and `?: return` fires only
            // when the list is null. In that case prices, checked deposit ids and loyalty are not
            // recalculated.
            DepositType.ORDER_DEPOSIT -> orderSummaryItems.value?.map { item ->
                if (item is UiOrderDeposits) {
                    val orderDepositsItems = item.orderDepositsItems.map { depositItem ->
                        if (depositItem.refundableDepositId == changedDepositItem.refundableDepositId) {
                            depositItem.copy(isSelected = changedDepositItem.isSelected)
                        } else {
                            depositItem
                        }
                    }
                    item.copy(orderDepositsItems = orderDepositsItems)
                } else {
                    item
                }
            }?.let {
                orderSummaryItems.value = it
            } ?: return

            DepositType.DIET_ITEM_DEPOSIT -> orderSummaryItems.value?.map { item ->
                if (item is UiOrderInfo) {
                    var orderInfo = item
                    // The deposit only changes on the item matching both the diet order id and the
                    // item id. Other diet items keep their selection.
                    if (orderInfo.orderDietId == changedDepositItem.orderDietId
                        && orderInfo.itemId == changedDepositItem.dietItemId) {
                        val dietItemDeposits = orderInfo.dietRefundableDeposits.map { diItemDeposit ->
                            if (diItemDeposit.refundableDepositId == changedDepositItem.refundableDepositId) {
                                diItemDeposit.copy(isSelected = changedDepositItem.isSelected)
                            } else {
                                diItemDeposit
                            }
                        }
                        orderInfo = orderInfo.copy(dietRefundableDeposits = dietItemDeposits)
                    }
                    orderInfo
                } else {
                    item
                }
            }?.let {
                orderSummaryItems.value = it
            } ?: return

            // An unknown deposit type leaves the items unchanged but still runs the recalculation
            // below.
            null -> {}
        }

        // Order matters here. Deposit totals are written first, so the loyalty invalidation below
        // receives the list with the new totals.
        updateDepositsPrices()
        updateShoppingCartCheckedDepositIds()
        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(
            orderSummaryItems.value ?: return
        )
    }

    fun onOnlinePaymentSpinnerItemSelected(paymentOption: UiOnlinePaymentOption) {
        val newList = orderSummaryItems.value?.map { item ->
            if (item is UiOnlinePaymentOptions) {
                item.copy(
                    stripePaymentCards = item.stripePaymentCards.map {
                        // Only the card with the matching payment method id ends up checked. If no
                        // id matches, every card is unchecked.
                        it.copy(isChecked = it.paymentMethodId == paymentOption.paymentMethodId)
                    }
                )
            } else {
                item
            }
        } ?: return
        // LiveData notifies on every assignment, even an equal list. Skipping the assignment
        // avoids a redundant update when the same option is reselected.
        if (orderSummaryItems.value != newList) orderSummaryItems.value = newList
    }

    private fun updateDepositsPrices() {
        // A null list is left untouched. Only expense items get the recomputed totals.
        orderSummaryItems.value = orderSummaryItems.value?.map { item ->
            if (item is UiExpense) {
                item.copy(
                    orderDepositTotal = getRefundableOrderDepositsPrice(),
                    dietsDepositsTotal = getRefundableDietsDepositsPrice()
                )
            } else {
                item
            }
        } ?: return
    }

    ///////////////////////////////////////////////////////////////////////////
    // order store funcs
    ///////////////////////////////////////////////////////////////////////////

    private fun deleteDietFromStore(dietOrderId: Long) {
        val fragmentArgs = orderStore.uiState.value.orderSummaryFragmentArgs
        val dietArgs = orderStore.uiState.value.chooseADietFragmentArgs

        val deletedDietId: Long = dietOrderId

        // Both argument sets receive the cart filtered from the order summary arguments
        val updatedShoppingCart = fragmentArgs?.shoppingCart
            ?.filter { it.orderDietId != deletedDietId }
            .orEmpty()

        val updatedFragmentArgs = fragmentArgs?.copy(shoppingCart = updatedShoppingCart)

        // This cart comes from the order summary arguments. When those are null, the choose-a-diet
        // arguments still get updated, with an empty cart.
        val updatedDietArgs = dietArgs?.copy(shoppingCart = updatedShoppingCart)

        updatedFragmentArgs?.let { orderStore.updateOrderSummaryFragmentArgs(it) }
        updatedDietArgs?.let { orderStore.updateChooseADietFragmentArgs(it) }
    }

    ///////////////////////////////////////////////////////////////////////////
    // base funcs
    ///////////////////////////////////////////////////////////////////////////

    private fun navigateToDietListIfCartIsEmpty() {
        viewModelScope.launch {
            // The cart is read when the coroutine runs, not when this method is called.
            if (shoppingCartData.isEmpty()) {
                eventChannel.send(OrderSummaryEvent.NavigateToOrderFragment)
            }
        }
    }
}
