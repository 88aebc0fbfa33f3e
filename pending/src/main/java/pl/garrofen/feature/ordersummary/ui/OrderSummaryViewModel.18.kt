package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.feature.chooseadditions.details.ui.model.ChooseAdditionsDetailsFragmentArgs
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.ordersummary.ui.model.PaymentType
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderResult
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint
import pl.garrofen.utils.FirebaseEventsResult
import pl.garrofen.utils.formatCurrency

class OrderSummaryViewModel(
    private val orderSummaryStore: OrderSummaryStore,
    private val currencyCode: String,
    private val locale: Locale,
    val countryCode: String
) : ViewModel() {
    /**
     * Each update copies the current state and changes only the one field it sets.
     */
    private val _uiState = MutableStateFlow(UiOrderSummaryState())

    private var promoCodeFetched = false

    private val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>()

    fun setProgressBarVisibility(isVisible: Boolean) {
        _uiState.update { it.copy(isProgressBarVisible = isVisible) }
    }

    fun formatCurrency(number: BigDecimal): String =
        number.formatCurrency(currencyCode, locale)

    // A promo code is only resolved when there are order items to apply it to; otherwise it is cleared.
    fun handlePromoCode(promoCode: String? = null) {
        // An explicit argument wins; with the default null, the code already held in the store is
        // re-checked.
        val currentPromoCode = promoCode ?: orderSummaryStore.storeState.value.enteredCode
        // Only UiOrderInfo entries count as items. If the list was never set, this is empty and
        // the code is cleared.
        val items = orderSummaryItems.value?.filterIsInstance<UiOrderInfo>().orEmpty()

        if (currentPromoCode.isBlank() || items.isEmpty()) {
            clearPromoCode(updateStorePromoCodeState = true)
            return
        }

        if (!currentPromoCode.isBlank()) {
            // Reset before each lookup so an earlier result is not taken as the answer for this
            // code.
            promoCodeFetched = false
            resolvePromoCode(currentPromoCode)
        }
    }

    fun handlePromoCodeError() {
        // Read before clearPromoCode runs, so the code the user typed is still known after the
        // clear and can be put back.
        val enteredCode = orderSummaryItems.value?.filterIsInstance<UiDiscountCode>()?.firstOrNull()?.promoCode.orEmpty()
        clearPromoCode(updateStorePromoCodeState = true)
        // A blank code is cleared but not put back into the list or the store.
        if (enteredCode.isNotBlank()) {
            // Only UiDiscountCode entries get the typed code back; every other item is kept as it
            // is. If the list was never set, it stays null.
            orderSummaryItems.value = orderSummaryItems.value?.map {
                if (it is UiDiscountCode) {
                    it.copy(promoCode = enteredCode)
                } else {
                    it
                }
            }
            orderSummaryStore.updatePromoCodeData(enteredCode)
        }
    }

    data class AdditionDaysAndMultiplier(
        val id: Long,
        val multiplier: Int,
        val numberOfDays: Long
    )

    companion object

    sealed class OrderSummaryEvent {
        data class HandleSendOrderError(val exception: ApiException) : OrderSummaryEvent()

        data class LogOrderPurchaseEvent(
            val eventType: FirebaseEventsResult,
            val paymentType: PaymentType
        ) : OrderSummaryEvent()

        data class MakeError(val error: ApiException) : OrderSummaryEvent()

        object NavigateToAlaCarteSelectionFragment : OrderSummaryEvent()

        object NavigateToChooseAdditions : OrderSummaryEvent()

        data class NavigateToChooseAdditionsDetailsFragment(
            val chooseAdditionsDetailsFragmentArgs: ChooseAdditionsDetailsFragmentArgs
        ) : OrderSummaryEvent()

        object NavigateToChooseDeliveryAddress : OrderSummaryEvent()

        data class NavigateToConfirmationFragment(val orderResult: UiOrderResult) : OrderSummaryEvent()

        object NavigateToDietConfigurationFragment : OrderSummaryEvent()

        data class NavigateToLoyaltyProgramRegulations(
            val htmlContent: String,
            val isPdf: Boolean
        ) : OrderSummaryEvent()

        object NavigateToOrderFragment : OrderSummaryEvent()

        data class NavigateToPickupPointDetails(val args: UiPickupPoint) : OrderSummaryEvent()
    }
}
