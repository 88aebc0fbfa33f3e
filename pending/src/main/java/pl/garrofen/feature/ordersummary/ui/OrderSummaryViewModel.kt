package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.OrderStore
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.ordersummary.OrderSummaryFeature
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.ordersummary.network.mapper.OrderSummaryNoAccountRequestMapper
import pl.garrofen.feature.ordersummary.ui.model.OrderData
import pl.garrofen.feature.ordersummary.ui.model.OrderSummaryFragmentArgs
import pl.garrofen.feature.ordersummary.ui.model.PromoCodeData
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.facebookevents.FacebookEventsHelper
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

class OrderSummaryViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val loyaltyDelegatesManager: LoyaltyDelegatesManager,
    private val orderStore: OrderStore,
    private val facebookEventsHelper: FacebookEventsHelper,
    private val gson: Gson,
    private val orderSummaryFeature: OrderSummaryFeature,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
    private val orderSummaryProvider: OrderSummaryProvider,
    private val orderSummaryStore: OrderSummaryStore,
    private val orderSummaryNoAccountRequestMapper: OrderSummaryNoAccountRequestMapper
) : ViewModel() {

    var testOrder: Boolean = false
    var promoCodeFetchStateIsCall: Boolean = false
    var promoCodeFetched: Boolean = false
    /**
     * Read once at construction, so a token saved or cleared later is not seen by this instance.
     */
    private val hasSession: Boolean = appPreferences.getAccessToken() != null
    lateinit var shoppingCartData: List<ShoppingCartData>
    private lateinit var deliveryMethod: DeliveryMethod
    private lateinit var selectedDaysAsString: List<String>

    companion object {
        const val PAID_DEPOSITS_COUNT = 0
        private const val DEFAULT_PRICE_SCALE = 2
        const val DEFAULT_DELEGATE_ITEM_ID = 0L
        const val PAYMENT_INFO_DELEGATE_ID = 645645L
        const val CASH_PAYMENT_ID = 1L
        const val ONLINE_PAYMENT_ID = 0L
        const val WIRE_TRANSFER_ID = 2L
        private const val FB_INITIATE_CHECKOUT_ITEMS = "fb_initiate_checkout_items"
    }

    private val loyaltyProgramEnabled =
        appPreferences.getCompanyStorage().loyaltyProgram.isLoyaltyProgramEnabled
    val invoiceFormAvailable = appPreferences.getCompanyStorage().showInvoiceDataForm
    private val currencyCode =
        appPreferences.getCompanyStorage().localizationSettings.currencyCode

    private val locale =
        appPreferences.getCompanyStorage().localizationSettings.locale

    private val countryCode =
        appPreferences.getCompanyStorage().countryCode.lowercase()

    private val _uiState = MutableStateFlow(UiOrderSummaryState())
    val uiState: StateFlow<UiOrderSummaryState> = _uiState.asStateFlow()

    /**
     * CONFLATED keeps only the newest undelivered event, so an event sent before the previous one
     * is collected replaces it.
     */
    private val eventChannel = Channel<OrderSummaryEvent>(Channel.CONFLATED)
    val eventsFlow: Flow<OrderSummaryEvent> = eventChannel.receiveAsFlow()

    val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>()

    private val orderDataLiveData = MutableLiveData<OrderData>()
    /**
     * switchMap drops the previous sendOrder source whenever new order data is posted; a null
     * value fails on the non-null assertion.
     */
    val orderDataFetchState = orderDataLiveData.switchMap { orderDataToSend ->
        orderSummaryProvider.sendOrder(orderDataToSend!!)
    }

    private var promoCode = ""
    private val promoCodeDataLiveData = MutableLiveData<PromoCodeData>()
    /**
     * Each new promo code request replaces the previous validation source.
     */
    val promoCodeFetchState = promoCodeDataLiveData.switchMap { promoCodeDataToSend ->
        orderSummaryProvider.validatePromoCode(promoCodeDataToSend)
    }

    fun onScreenInitialized() {
        viewModelScope.launch {
            // Every later step reads this args object, so without it the method does nothing and
            // the lateinit fields stay unset; reading them afterwards would throw.
            val args = orderStore.uiState.value.orderSummaryFragmentArgs ?: return@launch
            // Must run before setSelectedDeliveryAddressData, which reads the lateinit
            // deliveryMethod and would throw if it were unset.
            setSelectedDeliveryMethod(args = args)
            setupStripePaymentCards()
            // Must run before setTestOrder and setSelectedDaysAsString, which both read the
            // lateinit shoppingCartData.
            assignArgsToShoppingCartData(args = args)
            getRefundableDepositsList()
            setTestOrder()
            setSelectedDaysAsString()
            setSelectedDeliveryAddressData(args = args)
            setOrderSummaryItemsInitialValue()
            checkDepositsFromArgs()
            updateShoppingCartCheckedDepositIds()
            countTotalPrice()
            calculateUserDiscountValue()
            calculateUserDiscountAmountValue()
            calculateDeliveryCostValue()
            updateDepositsPrices()
            handlePromoCode()
        }

    }

    private fun assignArgsToShoppingCartData(args: OrderSummaryFragmentArgs) {
        this.shoppingCartData = args.shoppingCart
    }

    private fun setTestOrder() {
        testOrder = isAnyTestDietInShoppingCart()
    }

    private fun setSelectedDaysAsString() {
        // distinct keeps the first occurrence in cart order, e.g. carts with days [a, b] and [b,
        // c] give [a, b, c].
        selectedDaysAsString = shoppingCartData
            .flatMap { it.stringCalendarDays }
            .distinct()
    }

    private fun setSelectedDeliveryAddressData(args: OrderSummaryFragmentArgs) {
        // Only the field matching the method is set; the other stays as it was in the state.
        when (deliveryMethod) {
            DeliveryMethod.DELIVERY -> _uiState.update { state ->
                state.copy(selectedDeliveryAddressData = args.selectedDeliveryAddressData)
            }

            DeliveryMethod.PICKUP -> _uiState.update { state ->
                state.copy(pickupPoint = args.pickupPoint)
            }
        }
    }

    private fun setSelectedDeliveryMethod(args: OrderSummaryFragmentArgs) {
        deliveryMethod = args.deliveryMethod
    }


    private fun setOrderSummaryItemsInitialValue() {
        // Order info entries always come before the cart items in the list.
        orderSummaryItems.value = getOrderInfoList() + createItems()
    }

}
