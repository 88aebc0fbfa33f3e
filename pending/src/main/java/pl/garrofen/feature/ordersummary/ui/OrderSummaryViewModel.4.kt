package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.ordersummary.network.model.MandatoryDepositType
import pl.garrofen.feature.ordersummary.network.model.OnlinePaymentOperator
import pl.garrofen.feature.ordersummary.ui.model.UiButtonNext
import pl.garrofen.feature.ordersummary.ui.model.UiEmailAddress
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiPaymentMethod
import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit
import pl.garrofen.feature.sharedpreferences.AppPreferences
import java.math.BigDecimal
import java.math.RoundingMode

class OrderSummaryViewModel(
    private val appPreferences: AppPreferences,
    private val orderSummaryStore: OrderSummaryStore,
    private val loyaltyDelegatesManager: LoyaltyDelegatesManager,
    private val hasSession: Boolean,
) : ViewModel() {

    /**
     * This must be assigned before deleteShoppingCartItem or clearSelectedDays runs, or access
     * throws.
     */
    lateinit var shoppingCartData: List<ShoppingCartData>

    private val _uiState = MutableStateFlow(UiOrderSummaryState())
    private val uiState: StateFlow<UiOrderSummaryState> = _uiState.asStateFlow()
    val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>()
    private var selectedDaysAsString: List<String> = listOf()

    /**
     * Each addition is rounded to two decimals (HALF_UP) before it is summed. DIET is price ×
     * days, DIET_MULTIPLE also × multiplier, and CUSTOM_SCHEDULE and ORDER are price × multiplier.
     * For example, 12.345 × 2 days gives 24.69. With no additions the result is ZERO.
     */
    private fun countAdditionPrice(): BigDecimal {
        val uiOrderInfos = findUiOrderInfo()
        var additionalPrice = BigDecimal.ZERO
        uiOrderInfos.forEach { uiOrderInfo ->
            uiOrderInfo.additionList.forEach { addition ->
                val additionPrice = when (addition.type) {
                    AdditionType.DIET -> addition.price
                        .multiply(addition.days.toBigDecimal())
                        .setScale(2, RoundingMode.HALF_UP)

                    AdditionType.DIET_MULTIPLE ->
                        addition.price
                            .multiply(addition.days.toBigDecimal())
                            .multiply(addition.multiplier.toBigDecimal())
                            .setScale(2, RoundingMode.HALF_UP)

                    AdditionType.CUSTOM_SCHEDULE -> addition.price
                        .multiply(addition.multiplier.toBigDecimal())
                        .setScale(2, RoundingMode.HALF_UP)

                    AdditionType.ORDER -> addition.price
                        .multiply(addition.multiplier.toBigDecimal())
                        .setScale(2, RoundingMode.HALF_UP)
                }
                additionalPrice = additionalPrice.add(additionPrice)
            }
        }
        return additionalPrice
    }


    fun selectPaymentMethodItem(id: Long) {
        orderSummaryItems.value?.let {
            // check/uncheck payment methods only, UiOrderSummaryState does not change
            it.filterIsInstance<UiPaymentMethod>().forEach { paymentMethod ->
                paymentMethod.isChecked = paymentMethod.itemId == id
            }
            // The payment items were changed in place, so a new list is assigned, which notifies
            // LiveData observers.
            val preInvalidated = it.map { item ->
                when (item) {
                    is UiEmailAddress -> item.copy(
                        isEmailRequired = hasSession &&
                            it.filterIsInstance<UiPaymentMethod>()
                                .firstOrNull { m -> m.itemId == 0L }
                                ?.let { m -> m.isChecked } == true &&
                            appPreferences.userProfile.email.isBlank() &&
                            (
                                appPreferences.companyStorage.paymentOperator ==
                                    OnlinePaymentOperator.BLUE_MEDIA ||
                                    appPreferences.companyStorage.paymentOperator ==
                                    OnlinePaymentOperator.KEVIN ||
                                    appPreferences.companyStorage.paymentOperator ==
                                    OnlinePaymentOperator.PAYMENNT ||
                                    appPreferences.companyStorage.paymentOperator ==
                                    OnlinePaymentOperator.PAYMOB
                                )
                    )

                    else -> item
                }
            }

            // The loyalty delegates get the final say on the list before it is published.
            orderSummaryItems.value = loyaltyDelegatesManager.invalidate(preInvalidated)
        }
    }

    fun deleteShoppingCartItem(orderDietId: Long) {
        viewModelScope.launch {
            val itemToRemove =
                findUiOrderInfo().firstOrNull { it.orderDietId == orderDietId }
            // This throws if the list was never set. If no UiOrderInfo matches, itemToRemove is
            // null and nothing is filtered out.
            orderSummaryItems.value = orderSummaryItems.value!!
                .filter {
                    it != itemToRemove
                }
            logRemoveFromCartItem(orderDietId)
            // shoppingCartData must be filtered before clearSelectedDays and the recalculations
            // below, which read the remaining cart.
            shoppingCartData = shoppingCartData.filter { it.orderDietId != orderDietId }

            // the entered promo code is applied again once the cart has been recalculated
            val enteredCode =
                orderSummaryStore.storeState.value
                    .enteredCode


            updateDietDepositsAfterDietRemoved()
            clearPromoCode(false)
            clearSelectedDays()

            // Totals, discounts and delivery cost are recomputed only after deposits, promo code
            // and days reflect the smaller cart.
            countTotalPrice()
            calculateUserDiscountValue()
            calculateUserDiscountAmountValue()
            calculateDeliveryCostValue()
            updateDepositsPrices()
            deleteDietFromStore(orderDietId)
            navigateToDietListIfCartIsEmpty()
            handlePromoCode(enteredCode)
        }
    }

    private fun updateDietDepositsAfterDietRemoved() {
        // adapter recognizes items by [refundableDepositId]
        val updatedDeposits = assignDietDataToEachDeposit(uiState.value.dietRefundableDeposits)
                .let { checkDietMandatoryConditionallyDeposits(it) }

        _uiState.update { state ->
            state.copy(dietRefundableDeposits = updatedDeposits)
        }

        // Without a list only the state is updated, and prices and checked ids are not refreshed.
        val items = orderSummaryItems.value ?: return
        orderSummaryItems.value = items
            .map { item ->
                when (item) {
                    is UiOrderInfo -> {
                        item.copy(
                            dietRefundableDeposits = item.dietRefundableDeposits.map { deposit ->
                                updatedDeposits.find {
                                    // Deposits match on all three ids, so the same
                                    // refundableDepositId used by several diets is updated per
                                    // diet.
                                    it.refundableDepositId == deposit.refundableDepositId &&
                                        it.orderDietId == deposit.orderDietId &&
                                        it.dietItemId == deposit.dietItemId
                                }?.let { updateDeposit ->
                                    val depositType = if (hasSession)
                                        deposit.mandatoryForExistingCustomers
                                    else
                                        deposit.mandatoryForNewCustomers
                                    deposit.copy(
                                        mandatoryForNewCustomers =
                                            updateDeposit.mandatoryForNewCustomers,
                                        mandatoryForExistingCustomers =
                                            updateDeposit.mandatoryForExistingCustomers,
                                        // a selected mandatory deposit stays selected only if it is still mandatory for current user
                                        isSelected = if (depositType ==
                                            MandatoryDepositType.MANDATORY &&
                                            deposit.isSelected
                                        ) {
                                            // A selected deposit that was mandatory is deselected
                                            // once it stops being mandatory for this kind of user.
                                            if (hasSession)
                                                updateDeposit.mandatoryForExistingCustomers ==
                                                    MandatoryDepositType.MANDATORY
                                            else
                                                updateDeposit.mandatoryForNewCustomers ==
                                                    MandatoryDepositType.MANDATORY
                                        } else {
                                            deposit.isSelected
                                        },
                                        isVisible = updateDeposit.isVisible
                                    )
                                } ?: deposit
                            }
                        )
                    }

                    else -> item
                }
            }
        // Selections may have changed above, so prices and checked deposit ids are recomputed from
        // the new list.
        updateDepositsPrices()
        updateShoppingCartCheckedDepositIds()
    }

    private fun clearSelectedDays() {
        // This rebuilds the days from the remaining cart rather than emptying them. An empty cart
        // gives an empty list.
        selectedDaysAsString = shoppingCartData
            .map { item ->
                item.stringCalendarDays
            }.flatten().distinct() // distinct() removes duplicate days
    }


    fun sendOrder() {
        // The button is turned off before the request is built, so it is already disabled while
        // sending.
        disableSendOrderButton()
        if (hasSession) {
            createExistingUserSendOrderRequest()
        } else {
            createNoAccountSendOrderRequest()
        }
    }

    private fun disableSendOrderButton() {
        // This does nothing while the list is unset.
        orderSummaryItems.value?.let {
            orderSummaryItems.value = it.map { item ->
                when (item) {
                    is UiButtonNext -> {
                        item.copy(
                            enabled = false
                        )
                    }

                    else -> item
                }
            }
        }
    }
}
