package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.garrofen.R
import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.alacarte.selection.ui.model.AlaCarteTabData
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiUserAccount

class OrderSummaryViewModel(
    private val orderSummaryProvider: OrderSummaryProvider,
    private val hasSession: Boolean,

    private val loyaltyProgramEnabled: Boolean,

    private val orderSummaryItems: MutableLiveData<List<UiOrderSummaryItem>> = MutableLiveData()
) : ViewModel() {

    /**
     * Must be set before validateUserAccountExists runs without a session while account creation
     * is selected.
     */
    lateinit var deliveryMethod: DeliveryMethod

    fun isCreateAccountSelected(): Boolean =
        (orderSummaryItems.value?.firstOrNull { it is UiUserAccount } as? UiUserAccount)?.createAccountCheckboxSelected == true

    fun validateAgreements(): Boolean {
        if (hasSession) return true
        // A null list counts as having no missing agreement.
        val items = orderSummaryItems.value
        // A required agreement that is not selected blocks the order
        val missingRequired = items?.filterIsInstance<ConsentItem.UiAgreement>()
            ?.filter { it.required }
            ?.any { !(it.isSelected ?: false) } == true
        if (!missingRequired) return true
        // Every agreement gets its error recomputed, so agreements that are now selected lose an
        // earlier error.
        orderSummaryItems.value = items?.map { item ->
            if (item is ConsentItem.UiAgreement) {
                if (item.required && !(item.isSelected ?: false)) {
                    item.copy(error = RString.res(R.string.globalerrorsinputRequired))
                } else {
                    item.copy(error = null)
                }
            } else {
                item
            }
        }
        return false
    }

    // True when an account is to be created but the e-mail is missing or its login is already taken
    suspend fun validateUserAccountExists(): Boolean {
        if (hasSession || !isCreateAccountSelected()) return false
        val email = when (deliveryMethod) {
            DeliveryMethod.DELIVERY -> getSelectedAddress()?.userData?.email
            DeliveryMethod.PICKUP -> getSelectedPickupPoint()?.userData?.email
        } ?: return true
        return !orderSummaryProvider.isUserLoginAvailable(email)
    }

    fun isLoyaltyProgramEnabled(): Boolean = loyaltyProgramEnabled

    fun onAlaCarteTabLayoutRightButtonClicked(uiOrderInfo: UiOrderInfo) {
        viewModelScope.launch {
            val items = getOrderSummaryItems().value ?: return@launch
            getOrderSummaryItems().value = items.map {
                if (it is UiOrderInfo &&
                    it.itemId == uiOrderInfo.itemId &&
                    it.orderDietId == uiOrderInfo.orderDietId
                ) {
                    // toSet removes tabs shared by meals and additions before sorting, so each tab
                    // appears once in the stepping order.
                    val alaCarteTabs = it.alaCarteSelectedMeals.map { it.tabData }
                        .plus(it.alaCarteSelectedAdditions.map { it.tabData })
                        .toSet().sortedBy { tab -> tab.position }
                    // When alaCarteSelectedTab is null or not among the tabs, indexOf gives -1, so
                    // the step lands on the first tab (index 0). With three tabs and the second
                    // selected, 1 becomes 2.
                    val nextIndex = alaCarteTabs.indexOf(it.alaCarteSelectedTab ?: alaCarteTabs.first()).inc()
                    // Already on the last tab: leave the items unchanged
                    if (nextIndex > alaCarteTabs.lastIndex) return@launch
                    // Returning from launch inside map drops the whole mapped list, so the
                    // LiveData is never reassigned when the step runs past the end.
                    return@map it.copy(
                        alaCarteSelectedTab = alaCarteTabs[nextIndex]
                    )
                }
                return@map it
            }
        }
    }

    fun onAlaCarteTabLayoutLeftButtonClicked(uiOrderInfo: UiOrderInfo) {
        viewModelScope.launch {
            val items = getOrderSummaryItems().value ?: return@launch
            getOrderSummaryItems().value = items.map {
                if (it is UiOrderInfo &&
                    it.itemId == uiOrderInfo.itemId &&
                    it.orderDietId == uiOrderInfo.orderDietId
                ) {
                    val alaCarteTabs = it.alaCarteSelectedMeals.map { it.tabData }
                        .plus(it.alaCarteSelectedAdditions.map { it.tabData })
                        .toSet().sortedBy { tab -> tab.position }

                    // When the selected tab is not among the tabs, -1 becomes -2 and nothing
                    // changes. The left button does not fall back to a tab the way the right
                    // button does.
                    val previousIndex = alaCarteTabs.indexOf(it.alaCarteSelectedTab ?: alaCarteTabs.first()).dec()
                    // Already on the first tab: leave the items unchanged
                    if (previousIndex < 0) return@launch
                    return@map it.copy(
                        alaCarteSelectedTab = alaCarteTabs[previousIndex]
                    )
                }
                return@map it
            }
        }
    }

    fun onAlaCarteTabSelected(
        item: UiOrderInfo,
        tab: AlaCarteTabData,
    ) {
        viewModelScope.launch {
            val items = getOrderSummaryItems().value ?: return@launch
            // Nothing to update when the tab is already selected for this item
            items.firstOrNull {
                if (it is UiOrderInfo &&
                    it.itemId == item.itemId &&
                    it.orderDietId == item.orderDietId
                ) {
                    return@firstOrNull it.alaCarteSelectedTab != tab
                }
                return@firstOrNull false
            } ?: return@launch
            getOrderSummaryItems().value = items.map {
                if (it is UiOrderInfo &&
                    it.itemId == item.itemId &&
                    it.orderDietId == item.orderDietId &&
                    it.alaCarteSelectedTab != tab
                ) {
                    return@map it.copy(
                        alaCarteSelectedTab = tab
                    )
                }
                return@map it
            }
        }
    }

}
