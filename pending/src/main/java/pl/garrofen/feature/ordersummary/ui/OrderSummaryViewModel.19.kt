package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.ViewModel
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceData
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint

// Events sent to the screen and the immutable state that describes the order summary.
class OrderSummaryViewModel : ViewModel() {

    /**
     * Defaults describe the state before any data arrives: the progress bar is shown, no address
     * or pickup point is set and every list is empty. All fields are val, so a change means
     * building a new state, e.g. with copy.
     */
    data class UiOrderSummaryState(
        val checkedMandatoryOrderRefundableDeposits: List<UiRefundableDeposit> = emptyList(),
        val checkedMandatoryDietRefundableDeposits: List<UiRefundableDeposit> = emptyList(),
        val dietRefundableDeposits: List<UiRefundableDeposit> = emptyList(),
        val stripePaymentCards: List<UiOnlinePaymentOption> = emptyList(),
        val selectedDeliveryAddressData: SelectedDeliveryAddressData? = null,
        val pickupPoint: UiPickupPoint? = null,
        val invoiceSelected: Boolean = false,
        val isProgressBarVisible: Boolean = true,
    )

    /**
     * Sealed, so a when expression over these events must cover every subclass or add an else
     * branch.
     */
    sealed class OrderSummaryEvent {
        data class PopulateInvoiceData(val data: UiInvoiceData) : OrderSummaryEvent()
        data object NavigateToSelectDeliveryMeals : OrderSummaryEvent()
        data object ShowSummaryBottomSheet : OrderSummaryEvent()
        data class SetRootLayoutVisibility(val isVisible: Boolean) : OrderSummaryEvent()
        data class ShowAddedLoyaltyPointsToast(val addedLoyaltyPoints: Int) : OrderSummaryEvent()
    }

}
