package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedDeliveryAddress
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.sharedpreferences.AppPreferences

class OrderSummaryViewModel : ViewModel() {
    private lateinit var appPreferences: AppPreferences

    private lateinit var loyaltyDelegatesManager: LoyaltyDelegatesManager

    private lateinit var orderSummaryItems: MutableLiveData<List<UiOrderSummaryItem>>

    private var hasSession: Boolean = false

    private lateinit var _uiState: MutableStateFlow<UiOrderSummaryState>

    private lateinit var uiState: StateFlow<UiOrderSummaryState>

    /**
     * Sums the prices of selected refundable deposits across all order-info items. Unselected
     * deposits, other item types and a null list all count as 0. For example, a selected 10.00 and
     * an unselected 5.00 give 10.00.
     */
    private fun getRefundableDietsDepositsPrice(): BigDecimal = orderSummaryItems.value?.sumOf {
        it.let { uiOrderSummaryItem ->
            if (uiOrderSummaryItem is UiOrderInfo) {
                uiOrderSummaryItem.dietRefundableDeposits.sumOf { dietRefundableDeposit ->
                    dietRefundableDeposit.takeIf { deposit -> deposit.isSelected }?.price ?: BigDecimal(0)
                }
            } else {
                BigDecimal(0)
            }
        }
    } ?: BigDecimal(0)

    private fun getSelectedAddress(): UiSelectedDeliveryAddress? = appPreferences.getCompanyStorage().let { companyStorage ->
        uiState.value.selectedDeliveryAddressData?.let {
            UiSelectedDeliveryAddress(
                apartmentNumber = it.apartmentNumber,
                buildingNumber = it.buildingNumber,
                city = it.city,
                country = it.country,
                defaultAddress = it.defaultAddress,
                deliveryHours = it.deliveryHours,
                floor = it.floor,
                gateCode = it.gateCode,
                note = it.note,
                placeOfDelivery = it.placeOfDelivery,
                postcode = it.postcode,
                staircase = it.staircase,
                staircaseCode = it.staircaseCode,
                street = it.street,
                userAddressId = it.userAddressId,
                deliveryDay = it.deliveryDay,
                deliveryAreaId = it.deliveryAreaId,
                deliveryAreaPlaceId = it.deliveryAreaPlaceId,
                deliveryHourId = it.deliveryHourId,
                formattedAddress = it.formattedAddress,
                showStaircase = companyStorage.showStaircaseOnAddressForm,
                showFloor = companyStorage.showFloorOnAddressForm,
                showStaircaseCode = companyStorage.showStaircaseCodeOnAddressForm,
                showGateCode = companyStorage.showGateCodeOnAddressForm,
                showNote = companyStorage.showNoteOnAddressForm,
                showPlaceOfDelivery = companyStorage.showPlaceOfDeliveryOnAddressForm,
                showDeliveryHours = companyStorage.showDeliveryHoursOnAddressForm,
                latitude = it.latitude,
                longitude = it.longitude,
                userData = it.userData.takeIf { hasSession.not() },
                invoiceSelected = this._uiState.value.invoiceSelected,
                regionId = it.regionId,
                itemId = it.itemId
            )
        }
    }

    private fun getSelectedPickupPoint(): UiSelectedPickupPoint? = uiState.value.pickupPoint?.let {
        UiSelectedPickupPoint(
            0L,
            pickupPointId = it.pickupPointId,
            deliveryAreaId = it.deliveryAreaId,
            deliveryAreaName = it.deliveryAreaName,
            openingHours = it.openingHours,
            note = it.note,
            name = it.name,
            city = it.city,
            address = it.address,
            phone = it.phone,
            website = it.website,
            location = it.location,
            userData = it.userData,
            invoiceSelected = this._uiState.value.invoiceSelected
        )
    }

    /**
     * Only the first cart entry's discount is read. An empty cart yields null.
     */
    private fun getUserDiscount(): BigDecimal? =
        this.shoppingCartData.firstOrNull()?.userDiscount

    private fun getUserDiscountAmount(): BigDecimal? =
        this.shoppingCartData.firstOrNull()?.userDiscountAmount

    fun calculateUserDiscountValue() {
        val uiUserDiscount = findUiUserDiscount()
        val uiExpense = findUiExpense()
        if (uiUserDiscount == null) return
        val totalPrice = uiExpense.totalPrice

        // The percent is used directly as a multiplier, so 0.15 means 15%. For example, 99.99 ×
        // 0.15 = 14.9985, which rounds HALF_UP to 15.00, and the total becomes 84.99.
        val newUserDiscountValue = totalPrice.multiply(uiUserDiscount.userDiscountPercent!!)
            .setScale(2, RoundingMode.HALF_UP)
        uiUserDiscount.userDiscountValue = newUserDiscountValue
        uiExpense.totalPrice = totalPrice.subtract(newUserDiscountValue)
    }

    fun calculateUserDiscountAmountValue() {
        val uiUserDiscountAmount = findUiUserDiscountAmount()
        val uiExpense = findUiExpense()
        if (uiUserDiscountAmount == null) return
        val totalPrice = uiExpense.totalPrice
        val userDiscountAmountValue = uiUserDiscountAmount.userDiscountAmountValue
        if (userDiscountAmountValue != null) {
            // The total is clamped at zero. A total of 30.00 with a 50.00 amount becomes 0 rather
            // than -20.00. A null amount leaves the total unchanged.
            uiExpense.totalPrice = if (totalPrice.subtract(userDiscountAmountValue) >= BigDecimal.ZERO) {
                totalPrice.subtract(userDiscountAmountValue)
            } else {
                BigDecimal.ZERO
            }
        }
    }

    fun onRemoveAdditionsEventClicked() {
        // Runs in viewModelScope, so the suspending recalculation is cancelled together with the
        // ViewModel.
        viewModelScope.launch {
            calculateDeliveryCostValue()
        }
    }

    private suspend fun calculateDeliveryCostValue() {
        // Without items there is nothing to recalculate.
        val orderSummaryItems = orderSummaryItems.value ?: return
        val uiOrderInfo = findUiOrderInfo()
        val uiOrderDeliveryCost = findUiOrderDeliveryCost()
        val uiUserDiscount = findUiUserDiscount()
        val uiUserDiscountAmount = findUiUserDiscountAmount()
        val newDeliveryCostValue = getCalculatedDeliveryCost()
        // With no order info, the delivery cost and both discount values are reset to zero.
        // setScale(0) makes the discount values a plain 0 instead of 0.00.
        if (uiOrderInfo.firstOrNull() == null) {
            uiOrderDeliveryCost.first().totalDeliveryCost = BigDecimal.ZERO
            uiUserDiscount?.userDiscountValue = BigDecimal.ZERO.setScale(0)
            uiUserDiscountAmount?.userDiscountAmountValue = BigDecimal.ZERO.setScale(0)
        } else {
            uiOrderDeliveryCost.first().totalDeliveryCost = newDeliveryCostValue
        }
        val uiExpense = orderSummaryItems.filterIsInstance<UiExpense>().first()
        // The freshly computed delivery cost is added onto the total already held by the expense
        // item.
        uiExpense.totalPrice = uiExpense.totalPrice.add(newDeliveryCostValue)
        // The result of invalidate replaces the LiveData value, so observers receive the
        // recalculated list.
        this.orderSummaryItems.value = loyaltyDelegatesManager.invalidate(orderSummaryItems)
    }

}
