package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.math.BigDecimal
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.channels.Channel
import pl.garrofen.R
import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.consents.ui.model.ConsentItem.UiAgreement
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiEmailAddress
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceData
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeliveryCost
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPayByLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedDeliveryAddress
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.ordersummary.ui.model.UiSummaryBottomSheetData
import pl.garrofen.feature.ordersummary.ui.model.UiUserAccount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscountAmount
import pl.garrofen.utils.defaultPriceScale

class OrderSummaryViewModel(
    private val loyaltyDelegatesManager: LoyaltyDelegatesManager,
    private val orderSummaryStore: OrderSummaryStore,
    private val hasSession: Boolean
) : ViewModel() {

    private val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>()

    private val eventChannel = Channel<OrderSummaryEvent>()

    lateinit var deliveryMethod: DeliveryMethod

    lateinit var shoppingCartData: List<ShoppingCartData>

    fun onCreateAccountCheckboxClicked() {
        // All item handlers do nothing until the list has been loaded.
        this.orderSummaryItems.value ?: return

        this.orderSummaryItems.value = this.orderSummaryItems.value!!
            .map { uiOrderSummaryItem ->
                if (uiOrderSummaryItem is UiUserAccount) {
                    uiOrderSummaryItem.copy(
                        createAccountCheckboxSelected = !uiOrderSummaryItem.createAccountCheckboxSelected
                    )
                } else {
                    uiOrderSummaryItem
                }
            }
            .let { loyaltyDelegatesManager.invalidate(it) }
    }

    fun onAgreementCheckboxClicked(uiAgreement: UiAgreement) {
        this.orderSummaryItems.value ?: return

        val newState = this.orderSummaryItems.value!!
            .map { uiOrderSummaryItem ->
                if (
                    uiOrderSummaryItem is UiAgreement &&
                    uiOrderSummaryItem.id == uiAgreement.id &&
                    uiOrderSummaryItem.name == uiAgreement.name
                ) {
                    uiOrderSummaryItem.copy(
                        isSelected = uiAgreement.isSelected,
                        error = if (uiAgreement.required && uiAgreement.isSelected != true) {
                            RString.res(R.string.globalerrorsinputRequired)
                        } else {
                            null
                        }
                    )
                } else {
                    uiOrderSummaryItem
                }
            }

        // LiveData notifies observers on every assignment, so the list is set only when the
        // agreement really changed.
        if (this.orderSummaryItems.value!! != newState) {
            this.orderSummaryItems.value = newState.let { loyaltyDelegatesManager.invalidate(it) }
        }
    }

    fun onEmailInputTextChanged(emailAddress: String) {
        this.orderSummaryItems.value ?: return

        this.orderSummaryItems.value = this.orderSummaryItems.value!!
            .map { uiOrderSummaryItem ->
                if (uiOrderSummaryItem is UiEmailAddress) {
                    // Any earlier validation error is cleared on every keystroke.
                    uiOrderSummaryItem.copy(email = emailAddress, error = null)
                } else {
                    uiOrderSummaryItem
                }
            }
    }


    fun onSendOrderLayoutCLicked() {
        viewModelScope.launch {
            orderSummaryStore.updateBottomSheetData(
                getSummaryBottomSheetData()
            )
            // The store is updated first, so the data is in place before the event goes out. The
            // channel has no buffer, so this send waits until a collector takes the event, or
            // until viewModelScope is cancelled.
            eventChannel.send(OrderSummaryEvent.ShowSummaryBottomSheet)
        }
    }

    private fun getSummaryBottomSheetData(): UiSummaryBottomSheetData {
        // Only the first item of each type in the list is read; any later item of the same type is
        // ignored.
        val expense = orderSummaryItems.value
            ?.filterIsInstance<UiExpense>()
            ?.firstOrNull()
        // With no UiExpense item, both deposits count as zero, so the totals below still add up
        // without it.
        val refundableOrderDepositsPrice = expense?.refundableOrderDepositsPrice ?: BigDecimal.ZERO
        val refundableDietsDepositsPrice = expense?.refundableDietsDepositsPrice ?: BigDecimal.ZERO
        val depositPriceSum = refundableOrderDepositsPrice.add(refundableDietsDepositsPrice)
        val payByPoints = orderSummaryItems.value
            ?.filterIsInstance<UiPayByLoyaltyPoints>()
            ?.firstOrNull()
        // A null flag or a missing UiPayByLoyaltyPoints item counts as unchecked.
        val isPayByPointsChecked = payByPoints?.isPayByPointsChecked == true

        // When points are used, orderTotalPrice is priceWithoutPoints minus the points value, plus
        // deposits: 100 - 120 gives 0, plus 20 in deposits gives 20. Otherwise, or if
        // priceWithoutPoints is null, it is expense.totalPrice plus deposits. The base price
        // likewise uses priceWithoutPoints only when points are on, and is null when that path is
        // off and the expense has no oldPrice.
        return UiSummaryBottomSheetData(
            totalDiscountWithDepositsPrice = getShoppingCartData()
                .fold(BigDecimal.valueOf(0L)) { sum, cartData -> sum.add(cartData.totalPrice) }
                .add(countAdditionPrice())
                .add(countExclusionsPrice(findUiOrderInfo())),
            deliveryCost = orderSummaryItems.value
                ?.filterIsInstance<UiOrderDeliveryCost>()
                ?.firstOrNull()
                ?.totalDeliveryCost ?: BigDecimal.ZERO,
            depositPriceSum = depositPriceSum,
            // When paying by points, the points value is taken off the price (never below zero)
            orderTotalPrice = (payByPoints?.priceWithoutPoints ?: BigDecimal.ZERO)
                .subtract(payByPoints?.pointsAsRealCurrency ?: BigDecimal.ZERO)
                .coerceAtLeast(BigDecimal.ZERO)
                .add(depositPriceSum)
                .takeIf { isPayByPointsChecked }
                ?: (expense?.totalPrice ?: BigDecimal.ZERO).add(depositPriceSum),
            totalBaseWithoutDiscountWithDepositsPrice = payByPoints
                ?.priceWithoutPoints
                ?.add(depositPriceSum)
                ?.takeIf { isPayByPointsChecked }
                ?: expense?.oldPrice
                    ?.add(refundableOrderDepositsPrice)
                    ?.add(refundableDietsDepositsPrice)
                    ?.defaultPriceScale(),
            earnedPoints = orderSummaryItems.value
                ?.filterIsInstance<UiOrderSummaryLoyaltyPoints>()
                ?.firstOrNull()
                ?.points ?: 0,
            discountCode = orderSummaryItems.value
                ?.filterIsInstance<UiDiscountCode>()
                ?.firstOrNull(),
            agreementsDiscount = orderSummaryItems.value
                ?.filterIsInstance<UiUserDiscountAmount>()
                ?.firstOrNull(),
            userDiscount = orderSummaryItems.value
                ?.filterIsInstance<UiUserDiscount>()
                ?.firstOrNull(),
            refCodeData = orderSummaryItems.value
                ?.filterIsInstance<UiDiscountCode>()?.firstOrNull()?.refCodeData
        )
    }

    fun hasSession(): Boolean = hasSession

    fun validateInvoiceData(): Boolean {
        // deliveryMethod is lateinit, so calling this before it is assigned throws.
        val invoiceSelected = when (deliveryMethod) {
            DeliveryMethod.DELIVERY -> orderSummaryItems.value?.filterIsInstance<UiSelectedDeliveryAddress>()?.firstOrNull()?.invoiceSelected
            DeliveryMethod.PICKUP -> orderSummaryItems.value?.filterIsInstance<UiSelectedPickupPoint>()?.firstOrNull()?.invoiceSelected
        }
        // Invoice data only needs to be complete when an invoice was requested
        if (invoiceSelected != true) return true

        // When an invoice is requested but there is no UiInvoiceData item, validation fails. A
        // blank field fails it too.
        return (orderSummaryItems.value?.filterIsInstance<UiInvoiceData>()?.firstOrNull())
            ?.run {
                !companyName.isNullOrBlank() && !nipNumber.isNullOrBlank() && !city.isNullOrBlank() &&
                    !postalCode.isNullOrBlank() && !address.isNullOrBlank()
            } ?: false
    }

    fun onPasswordChanged(repeatPasswordSection: Boolean, password: String) {
        this.orderSummaryItems.value ?: return

        this.orderSummaryItems.value = this.orderSummaryItems.value!!
            .map { uiDeliveryCostCar ->
                if (uiDeliveryCostCar is UiUserAccount) {
                    // The flag picks which field is written, so both password inputs share this
                    // handler.
                    if (repeatPasswordSection) {
                        uiDeliveryCostCar.copy(repeatPassword = password)
                    } else {
                        uiDeliveryCostCar.copy(password = password)
                    }
                } else {
                    uiDeliveryCostCar
                }
            }
    }

}
