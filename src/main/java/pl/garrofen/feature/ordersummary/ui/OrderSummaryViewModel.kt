/*
 * Drives the checkout summary screen. It takes the shopping cart from OrderStore, builds a list of
 * summary rows, and prices that list with additions, exclusions, user discounts, delivery cost,
 * refundable deposits and promo or reference codes. It then assembles the order request and
 * submits it. onScreenInitialized must run first: it fills the lateinit cart, delivery method and
 * selected days and creates orderSummaryItems, which almost every other method reads and many
 * dereference with !!. Prices sit on mutable row objects (UiExpense, UiUserDiscount,
 * UiOrderDeliveryCost) that are changed in place and republished through orderSummaryItems, often
 * after LoyaltyDelegatesManager.invalidate. Screen flags live in the uiState StateFlow, one-off
 * signals go through a buffered channel, and logged-in and guest users take separate branches for
 * codes, email, account creation, agreements and the final request.
 */
package pl.garrofen.feature.ordersummary.ui

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.binaryfork.spanny.Spanny
import com.facebook.FacebookSdk
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pl.garrofen.R
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.ui.data.DocumentType
import pl.garrofen.base.ui.string.RString
import pl.garrofen.base.ui.string.toRString
import pl.garrofen.base.ui.view.webview.UrlHelper
import pl.garrofen.feature.alacarte.selection.ui.model.AlaCarteTabData
import pl.garrofen.feature.chooseadditions.details.ui.model.ChooseAdditionsDetailsFragmentArgs
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType
import pl.garrofen.feature.chooseadditions.ui.model.ChooseAdditionsDetailsScreenType
import pl.garrofen.feature.chooseadditions.ui.model.ChooseAdditionsFragmentArgs
import pl.garrofen.feature.chooseadditions.ui.model.DayAndMultiplier
import pl.garrofen.feature.chooseadeliveryaddress.ui.ChooseADeliveryAddressArgs
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethodNavigationSource
import pl.garrofen.feature.choosecaloric.network.model.PricingModel
import pl.garrofen.feature.common.company.model.UserAccountCreationPolicy
import pl.garrofen.feature.common.order.OrderStore
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.common.userprofile.network.model.DepositPaymentState
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.consents.ui.model.ConsentItem.UiAgreement
import pl.garrofen.feature.dietconfiguration.ui.model.DietConfigurationFragmentArgs
import pl.garrofen.feature.order.ui.model.OrderPath
import pl.garrofen.feature.ordersummary.OrderSummaryFeature
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.ordersummary.network.mapper.OrderSummaryNoAccountRequestMapper
import pl.garrofen.feature.ordersummary.network.model.CalculateDeliveryCostRequestDiet
import pl.garrofen.feature.ordersummary.network.model.DepositType
import pl.garrofen.feature.ordersummary.network.model.MandatoryDepositType
import pl.garrofen.feature.ordersummary.network.model.NetworkCalculateDeliveryCostRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryNoAccountRequest
import pl.garrofen.feature.ordersummary.network.model.OnlinePaymentOperator
import pl.garrofen.feature.ordersummary.ui.model.AdditionDay
import pl.garrofen.feature.ordersummary.ui.model.EmailInputError
import pl.garrofen.feature.ordersummary.ui.model.OnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.OrderAddition
import pl.garrofen.feature.ordersummary.ui.model.OrderData
import pl.garrofen.feature.ordersummary.ui.model.OrderDiet
import pl.garrofen.feature.ordersummary.ui.model.OrderSummaryFragmentArgs
import pl.garrofen.feature.ordersummary.ui.model.PaymentCardOption
import pl.garrofen.feature.ordersummary.ui.model.PaymentType
import pl.garrofen.feature.ordersummary.ui.model.PromoCodeData
import pl.garrofen.feature.ordersummary.ui.model.PromoCodeOrderData
import pl.garrofen.feature.ordersummary.ui.model.UiAddAnotherDiet
import pl.garrofen.feature.ordersummary.ui.model.UiAddition
import pl.garrofen.feature.ordersummary.ui.model.UiBottomInfo
import pl.garrofen.feature.ordersummary.ui.model.UiButtonNext
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiEmailAddress
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceData
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceDataInputType
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOptions
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeliveryCost
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeposits
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderResult
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPayByLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPaymentMethod
import pl.garrofen.feature.ordersummary.ui.model.UiPromoCodeResult
import pl.garrofen.feature.ordersummary.ui.model.UiRefCodeData
import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedDeliveryAddress
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.ordersummary.ui.model.UiSummaryBottomSheetData
import pl.garrofen.feature.ordersummary.ui.model.UiUserAccount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscountAmount
import pl.garrofen.feature.selectdeliverymeals.ui.model.DishSelection
import pl.garrofen.feature.selectdeliverymeals.ui.model.DishSelectionEntry
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.userdata.ui.model.UiDietOwner
import pl.garrofen.feature.userdata.ui.validator.NipValidator
import pl.garrofen.utils.AppDateUtils
import pl.garrofen.utils.FirebaseEventsResult
import pl.garrofen.utils.defaultPriceScale
import pl.garrofen.utils.facebookevents.FacebookEventsHelper
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.facebookevents.model.FbOrderItem
import pl.garrofen.utils.formatCurrency
import pl.garrofen.utils.generator.RandomGenerator
import pl.garrofen.utils.getInputText
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

/**
 * Built by Hilt. hasSession and the company settings held in fields below are read from
 * AppPreferences once, when the instance is constructed. A login, logout or company storage change
 * during this instance's life does not update those fields. Methods that call
 * appPreferences.companyStorage directly do see the current values.
 */
@HiltViewModel
class OrderSummaryViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val loyaltyDelegatesManager: LoyaltyDelegatesManager,
    internal val orderStore: OrderStore,
    private val facebookEventsHelper: FacebookEventsHelper,
    private val gson: Gson,
    private val orderSummaryFeature: OrderSummaryFeature,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
    private val orderSummaryProvider: OrderSummaryProvider,
    private val orderSummaryStore: OrderSummaryStore,
    private val orderSummaryNoAccountRequestMapper: OrderSummaryNoAccountRequestMapper
) : ViewModel() {

    /**
     * Set by setTestOrder during initialization. It is copied into the existing-user OrderData,
     * into the diet configuration arguments, and into the guest request's enableDuplicateChecking
     * flag.
     */
    var testOrder: Boolean = false
    var promoCodeFetchStateIsCall: Boolean = false
    /**
     * Reset to false by handlePromoCode each time it resolves a non-blank code.
     */
    var promoCodeFetched: Boolean = false
    /**
     * Evaluated once at construction from the presence of an access token. It selects between the
     * logged-in and guest branches throughout: promo versus reference code, email row, user
     * account row, agreements, and which request builder sendOrder uses.
     */
    private val hasSession: Boolean = appPreferences.getAccessToken() != null
    /**
     * Assigned from the fragment arguments in onScreenInitialized. Reading it earlier throws
     * UninitializedPropertyAccessException. The list reference is replaced when a diet is deleted.
     * Its elements are mutable and are edited in place for diet owners, additions and selected
     * deposit ids, so the cart and the rows must be kept in step by hand.
     */
    lateinit var shoppingCartData: List<ShoppingCartData>
    /**
     * Set from the arguments before any row is built. createItems, setSelectedDeliveryAddressData,
     * the delivery cost request and the promo request all branch on it.
     */
    private lateinit var deliveryMethod: DeliveryMethod
    /**
     * Distinct calendar day strings across all diets. Its size is sent as deliveryDaysQuantity in
     * promo code validation.
     */
    private lateinit var selectedDaysAsString: List<String>

    companion object {
        const val PAID_DEPOSITS_COUNT = 0
        // Two decimal places, used with HALF_UP when rounding addition prices, user discounts and
        // the Facebook checkout total.
        private const val DEFAULT_PRICE_SCALE = 2
        // Most rows share this id. The payment information block uses PAYMENT_INFO_DELEGATE_ID so
        // it differs from the order information UiBottomInfo, which is built the same way.
        const val DEFAULT_DELEGATE_ITEM_ID = 0L
        const val PAYMENT_INFO_DELEGATE_ID = 645645L
        // The three payment method rows are told apart only by these ids. Every lookup of the
        // checked method, in both request builders and in the email visibility rule, matches on
        // them.
        const val CASH_PAYMENT_ID = 1L
        const val ONLINE_PAYMENT_ID = 0L
        const val WIRE_TRANSFER_ID = 2L
        // Bundle key under which the JSON list of diet and addition items is attached to the
        // Facebook initiated-checkout event.
        private const val FB_INITIATE_CHECKOUT_ITEMS = "fb_initiate_checkout_items"
        // Length argument passed to RandomGenerator.generateRandomLong when the two generic Stripe
        // payment options get their ids.
        private const val LENGTH_LONG_RANDOM_GENERATOR = 10
    }

    /**
     * Read once; exposed through isLoyaltyProgramEnabled.
     */
    private val loyaltyProgramEnabled =
        appPreferences.getCompanyStorage().loyaltyProgram.isLoyaltyProgramEnabled
    /**
     * createItems adds an invoice row only when this is true and the user has ticked the invoice
     * checkbox.
     */
    val invoiceFormAvailable = appPreferences.getCompanyStorage().showInvoiceDataForm
    private val currencyCode =
        appPreferences.getCompanyStorage().localizationSettings.currencyCode

    private val locale =
        appPreferences.getCompanyStorage().localizationSettings.locale

    /**
     * Lowercased so validateInvoiceFormField can compare it with "pl" for the NIP check.
     */
    val countryCode =
        appPreferences.getCompanyStorage().countryCode.lowercase()

    /**
     * Screen-wide state that is not part of the row list: resolved deposit lists, Stripe options,
     * the selected address or pickup point, the invoice flag and the progress bar.
     */
    private val _uiState = MutableStateFlow(UiOrderSummaryState())
    val uiState: StateFlow<UiOrderSummaryState> = _uiState.asStateFlow()

    /**
     * Buffered, so send does not suspend while the buffer has room. receiveAsFlow delivers each
     * event to a single collector, and events sent while nobody collects wait in the buffer
     * instead of being replayed to later collectors.
     */
    internal val eventChannel = Channel<OrderSummaryEvent>(Channel.BUFFERED)
    val eventsFlow: Flow<OrderSummaryEvent> = eventChannel.receiveAsFlow()

    /**
     * The ordered list of rows the screen shows, and the working model for all pricing. Some rows
     * are data classes replaced by copy, while fields such as UiExpense.totalPrice are vars
     * mutated in place before the list is reposted.
     */
    val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>()

    private val orderDataLiveData = MutableLiveData<OrderData>()
    /**
     * Nothing is sent until createExistingUserSendOrderRequest posts an OrderData. Each new value
     * starts a fresh sendOrder call through switchMap, and observers follow only the latest call's
     * LiveData. The !! requires that null is never posted.
     */
    val orderDataFetchState = orderDataLiveData.switchMap { orderDataToSend ->
        orderSummaryProvider.sendOrder(orderDataToSend!!)
    }

    /**
     * Code accepted by setPromoCodeResult. Empty means no code; the existing-user request turns it
     * into null and the guest request drops it through takeIf.
     */
    private var promoCode = ""
    private val promoCodeDataLiveData = MutableLiveData<PromoCodeData>()
    /**
     * Posting PromoCodeData from setPromoCode starts validatePromoCode through switchMap; only the
     * latest request's result reaches observers.
     */
    val promoCodeFetchState = promoCodeDataLiveData.switchMap { promoCodeDataToSend ->
        orderSummaryProvider.validatePromoCode(promoCodeDataToSend)
    }

    /**
     * Does nothing when the store holds no summary arguments. The step order matters.
     * deliveryMethod and shoppingCartData must be set before anything reads them. Stripe options
     * and resolved deposits must already be in uiState when setOrderSummaryItemsInitialValue
     * builds the rows. The price steps need the rows to exist, because they look them up with !!.
     * Each awaited fetch suspends the coroutine, so later steps see the fetched data.
     */
    fun onScreenInitialized() {
        viewModelScope.launch {
            val args = orderStore.uiState.value.orderSummaryFragmentArgs ?: return@launch
            setSelectedDeliveryMethod(args = args)
            setupStripePaymentCards()
            assignArgsToShoppingCartData(args = args)
            // Needs shoppingCartData, because diet deposits are copied once per cart item.
            getRefundableDepositsList()
            setTestOrder()
            setSelectedDaysAsString()
            setSelectedDeliveryAddressData(args = args)
            setOrderSummaryItemsInitialValue()
            // Runs after the rows exist and before the price steps, so restored deposit choices
            // reach both the deposit sums and the cart's selected ids.
            checkDepositsFromArgs()
            updateShoppingCartCheckedDepositIds()
            // countTotalPrice resets the total to diets plus additions plus exclusions. The two
            // discount steps then lower it, and calculateDeliveryCostValue adds the delivery cost
            // afterwards, so the user discount percent never applies to delivery. Changing this
            // order changes the amounts the discounts are taken from.
            countTotalPrice()
            calculateUserDiscountValue()
            calculateUserDiscountAmountValue()
            calculateDeliveryCostValue()
            // Deposit sums are stored in their own UiExpense fields and are not part of
            // totalPrice. They are added on top only when requests and the bottom sheet are built.
            updateDepositsPrices()
            // With no argument, the code saved in OrderSummaryStore is used, so a code entered
            // before leaving the screen is applied again to the freshly computed total.
            handlePromoCode()
        }

    }

    private fun assignArgsToShoppingCartData(args: OrderSummaryFragmentArgs) {
        this.shoppingCartData = args.shoppingCart
    }

    private fun setTestOrder() {
        // Needs shoppingCartData, which is why this runs after assignArgsToShoppingCartData.
        testOrder = isAnyTestDietInShoppingCart()
    }

    private fun setSelectedDaysAsString() {
        // Example: diets on days [A, B] and [B, C] give [A, B, C], so the promo request reports 3
        // delivery days.
        selectedDaysAsString = shoppingCartData
            .flatMap { it.stringCalendarDays }
            .distinct()
    }

    private fun setSelectedDeliveryAddressData(args: OrderSummaryFragmentArgs) {
        // Only the field matching the delivery method is filled. The other keeps its previous
        // value, which is null on first use. getSelectedAddress and getSelectedPickupPoint depend
        // on this to return null for the unused method.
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
        // Diet rows come first. Both parts read orderSummaryItems.value while it is still null on
        // the first call, so getOrderInfoList falls back to the checked mandatory deposits and
        // createItems takes its first-build branches.
        orderSummaryItems.value = getOrderInfoList() + createItems()
    }

    private fun checkDepositsFromArgs() {
        // Restores earlier deposit choices stored in the cart arguments. A diet row's deposits are
        // matched to the cart item with the same itemId and orderDietId. Only deposits optional
        // for the current user type are changed, and only when that item's id list is non-empty,
        // so forced mandatory selections stay as resolved.
        val list = orderSummaryItems.value ?: return
        // we are mapping list of UiOrderSummaryItem which has deposits selected as optional and fill the list with information from shopping cart data
        val itemsList = list.map { item ->
            when (item) {
                is UiOrderInfo -> {
                    val itemDietData = shoppingCartData.firstOrNull {
                        it.itemId == item.itemId && it.orderDietId == item.orderDietId
                    }

                    item.copy(dietRefundableDeposits = item.dietRefundableDeposits.map { deposit ->

                        itemDietData?.let {
                            val currentUserMandatoryForDeposit =
                                if (hasSession) deposit.mandatoryForExistingCustomers
                                else deposit.mandatoryForNewCustomers

                            // Example: the cart item holds ids [3]. An optional deposit 3 becomes
                            // selected and an optional deposit 4 becomes unselected; a mandatory
                            // deposit 4 keeps its state.
                            if (it.selectedDietRefundableDepositsIds.isNotEmpty() && currentUserMandatoryForDeposit == MandatoryDepositType.OPTIONAL) {
                                deposit.copy(
                                    isSelected = it.selectedDietRefundableDepositsIds.any { id ->
                                        id == deposit.refundableDepositId
                                    }
                                )
                            } else deposit
                        } ?: deposit
                    })
                }

                else -> item
            }
        }.also {
            // we are mapping list of UiOrderSummaryItem which has order deposits selected as optional and fill the list with information from shopping cart data
            val orderItemList = it.map { item ->
                when (item) {
                    is UiOrderDeposits -> {
                        // Order-level ids come from the first cart item only. A listed id is
                        // marked selected, but a deposit that is already selected is not cleared
                        // here.
                        item.copy(orderDepositsItems = item.orderDepositsItems.map { deposits ->
                            val selectedDepositsIds =
                                shoppingCartData.firstOrNull()?.selectedOrderRefundableDepositsIds.orEmpty()

                            if (selectedDepositsIds.contains(deposits.refundableDepositId)) {
                                deposits.copy(isSelected = true)
                            } else deposits
                        })
                    }

                    else -> item
                }
            }
            // Posted inside also, after both passes, so observers get a single update.
            orderSummaryItems.value = orderItemList
        }
    }

    private suspend fun getRefundableDepositsList() {
        // The progress bar is turned on before the network call and off in both outcomes.
        setProgressBarVisibility(true)
        when (val result = orderSummaryProvider.getRefundableDepositsList()) {
            is RefundableDepositsListResult.Error -> {
                // On failure uiState keeps its earlier deposit lists, empty at start, so the rows
                // are built without deposits.
                eventChannel.send(OrderSummaryEvent.MakeError(error = result.exception))
                setProgressBarVisibility(false)
            }

            is RefundableDepositsListResult.Success -> {
                val refundableDepositsList = result.data

                // Deposits are split by depositType; a deposit of any other type ends up in
                // neither list.
                val orderDeposits = refundableDepositsList.filter { deposit ->
                    deposit.depositType == DepositType.ORDER
                }
                val dietDeposits = refundableDepositsList.filter { deposit ->
                    deposit.depositType == DepositType.DIET
                }

                // Order deposits are resolved as they are. Diet deposits are first copied once per
                // cart item and then resolved, so each diet gets its own instances. The raw diet
                // list is also stored so updateDietDepositsAfterDietRemoved can repeat this after
                // a removal.
                _uiState.update {
                    it.copy(
                        checkedMandatoryOrderRefundableDeposits = checkOrderMandatoryConditionallyDeposits(
                            orderRefundableDeposits = orderDeposits
                        ),
                        checkedMandatoryDietRefundableDeposits = checkDietMandatoryConditionallyDeposits(
                            dietRefundableDeposits = assignDietDataToEachDeposit(dietDeposits)
                        ),
                        dietRefundableDeposits = dietDeposits
                    )
                }
                setProgressBarVisibility(false)
            }
        }
    }

    private suspend fun setupStripePaymentCards() {
        // Only the Stripe operator uses saved cards. For other operators
        // uiState.stripePaymentCards stays empty and createItems adds no online options row.
        if (appPreferences.companyStorage.paymentOperator != OnlinePaymentOperator.STRIPE) return

        setProgressBarVisibility(true)
        // Must finish before the rows are built: createItems copies uiState.stripePaymentCards
        // into the UiOnlinePaymentOptions row.
        when (val result = orderSummaryProvider.getStripePaymentCards()) {
            is StripePaymentCardsResult.Error -> {
                eventChannel.send(OrderSummaryEvent.MakeError(error = result.exception))
                setProgressBarVisibility(false)
            }

            is StripePaymentCardsResult.Success -> {
                // Saved cards become unselected MULTIPLE_CARD_PAYMENT options flagged as saved.
                // updateStripePaymentCards then appends the generic options and picks which option
                // is selected.
                updateStripePaymentCards(
                    buildList {
                        // onEach is used here only for its side effect of adding to the list being
                        // built.
                        result.data.onEach { card ->
                            add(
                                UiOnlinePaymentOption(
                                    paymentMethodName = card.paymentCard.toRString(),
                                    paymentMethodId = card.paymentMethodId,
                                    isSelected = false,
                                    paymentOption = OnlinePaymentOption.MULTIPLE_CARD_PAYMENT,
                                    isSavedCard = true
                                )
                            )

                        }
                    }
                )
                setProgressBarVisibility(false)
            }
        }
    }

    private fun assignDietDataToEachDeposit(dietRefundableDeposits: List<UiRefundableDeposit>): List<UiRefundableDeposit> {
        // Cross product ordered by diet: two cart items and three deposits give six entries. The
        // first three carry the first item's itemId and orderDietId, and the last three carry the
        // second's. Rows and the delete path find a diet's deposits by these two ids.
        return buildList {
            shoppingCartData.onEach { uiDiet ->
                dietRefundableDeposits.onEach { uiRefundableDeposit ->
                    add(
                        uiRefundableDeposit.copy(
                            dietItemId = uiDiet.itemId,
                            orderDietId = uiDiet.orderDietId
                        )
                    )
                }
            }
        }
    }

    // This method checks the "mandatoryForExistingCustomers" (with session) or "mandatoryForNewCustomers" property of each deposit
    // If the above property is MANDATORY_CONDITIONALLY we check if the user has already paid for that deposit
    // Paid deposits become optional (as many as the user has paid for, counted from the end), the rest become mandatory
    private fun checkDietMandatoryConditionallyDeposits(dietRefundableDeposits: List<UiRefundableDeposit>): List<UiRefundableDeposit> {
        // Paid deposits from the profile that are conditional for the current user type and of
        // diet type. A missing profile list counts as none.
        val selectedDeposits = appPreferences.userProfile.userRefundableDeposits?.filter {
            val mandatoryDeposit = if (hasSession) {
                it.mandatoryForExistingCustomers
            } else {
                it.mandatoryForNewCustomers
            }
            mandatoryDeposit == MandatoryDepositType.MANDATORY_CONDITIONALLY &&
                    it.state == DepositPaymentState.PAID &&
                    it.depositType == DepositType.DIET
        } ?: emptyList()

        // One counter shared by all deposit ids. It starts at the number of paid conditional diet
        // deposits and drops by one each time a conditional deposit is made optional.
        var selectedDepositsCount = selectedDeposits.size

        // The list is walked from the end and reversed back, so optional slots go to the last cart
        // items. Example: one paid deposit with id 7, and two diets each carrying deposit 7. The
        // second diet's copy becomes optional and unselected, the counter reaches zero, and the
        // first diet's copy becomes mandatory and selected.
        return dietRefundableDeposits.reversed().map { deposit ->
            val mandatoryDeposit = if (hasSession) deposit.mandatoryForExistingCustomers
            else deposit.mandatoryForNewCustomers
            if (mandatoryDeposit == MandatoryDepositType.MANDATORY_CONDITIONALLY) {
                val selectedDeposit =
                    selectedDeposits.firstOrNull { it.refundableDepositId == deposit.refundableDepositId }
                if (selectedDeposit != null) {
                    val hasPaidDepositLeft = selectedDepositsCount > 0

                    if (hasPaidDepositLeft) {
                        // A paid deposit is still left, so the user may deselect this one
                        selectedDepositsCount--
                        deposit.copy(
                            mandatoryForNewCustomers = MandatoryDepositType.OPTIONAL,
                            mandatoryForExistingCustomers = MandatoryDepositType.OPTIONAL,
                            isSelected = false,
                            isOptionalDepositVisible = orderSummaryFeature.isOptionalDepositVisible()
                        )
                    } else {
                        // No paid deposit is left, so the user can not deselect this one
                        deposit.copy(
                            mandatoryForNewCustomers = MandatoryDepositType.MANDATORY,
                            mandatoryForExistingCustomers = MandatoryDepositType.MANDATORY,
                            isSelected = true
                        )
                    }
                } else {
                    // A conditional deposit the user has never paid for is forced to mandatory and
                    // selected.
                    deposit.copy(
                        mandatoryForNewCustomers = MandatoryDepositType.MANDATORY,
                        mandatoryForExistingCustomers = MandatoryDepositType.MANDATORY,
                        isSelected = true
                    )
                }
            } else {
                // Deposits that are already MANDATORY or OPTIONAL for this user type pass through
                // unchanged.
                deposit
            }
        }.reversed()
    }

    // This method checks the "mandatoryForExistingCustomers" (with session) or "mandatoryForNewCustomers" property of each deposit
    // If the above property is MANDATORY_CONDITIONALLY we check if the user has already paid for that deposit
    // If the deposit is already paid we make it "optional", otherwise "mandatory"
    private fun checkOrderMandatoryConditionallyDeposits(orderRefundableDeposits: List<UiRefundableDeposit>): List<UiRefundableDeposit> =
        run {
            // Same profile filter as the diet variant, limited to order-type deposits.
            val selectedDeposits = appPreferences.userProfile.userRefundableDeposits?.filter {
                val mandatoryDeposit = if (hasSession) {
                    it.mandatoryForExistingCustomers
                } else {
                    it.mandatoryForNewCustomers
                }
                mandatoryDeposit == MandatoryDepositType.MANDATORY_CONDITIONALLY &&
                        it.state == DepositPaymentState.PAID &&
                        it.depositType == DepositType.ORDER
            } ?: emptyList()

            // There is no counter here. Every conditional order deposit whose id has been paid
            // becomes optional and unselected, whatever the number of matches.
            orderRefundableDeposits.map {
                val mandatoryDeposit = if (hasSession) it.mandatoryForExistingCustomers
                else it.mandatoryForNewCustomers
                if (mandatoryDeposit == MandatoryDepositType.MANDATORY_CONDITIONALLY) {
                    val selectedDeposit =
                        selectedDeposits.firstOrNull { selectedDeposit ->
                            selectedDeposit.refundableDepositId == it.refundableDepositId
                        }
                    if (selectedDeposit != null) {
                        it.copy(
                            mandatoryForNewCustomers = MandatoryDepositType.OPTIONAL,
                            mandatoryForExistingCustomers = MandatoryDepositType.OPTIONAL,
                            isSelected = false,
                            isOptionalDepositVisible = orderSummaryFeature.isOptionalDepositVisible()
                        )
                    } else {
                        // An unpaid conditional order deposit becomes mandatory and selected, so
                        // it is included in the order deposits sum from the first build.
                        it.copy(
                            mandatoryForNewCustomers = MandatoryDepositType.MANDATORY,
                            mandatoryForExistingCustomers = MandatoryDepositType.MANDATORY,
                            isSelected = true
                        )
                    }
                } else {
                    it
                }
            }
        }

    /**
     * The test period ids are taken from the first cart item only and compared with every item's
     * orderPeriodId. An empty cart or a null id list gives false.
     */
    private fun isAnyTestDietInShoppingCart(): Boolean = shoppingCartData.firstOrNull()?.testOrderPeriodsIds?.let { testOrdersIds ->
        shoppingCartData.map { it.orderPeriodId }.any { it in testOrdersIds }
    } ?: false

    private fun getOrderInfoList(): List<UiOrderInfo> {
        // Builds one UiOrderInfo per cart item, in cart order.
        val result = mutableListOf<UiOrderInfo>()
        var dietOwner: UiDietOwner? = null

        shoppingCartData.forEach {
            // An item without an owner gets the profile's sole owner, if there is exactly one.
            dietOwner = it.dietOwner ?: getInitialDietOwner()

            val locale = appPreferences.companyStorage.localizationSettings.locale
            // minOf and maxOf compare the day strings lexicographically. The two ends are then
            // parsed, reformatted for the locale and joined as "start - end". An item without days
            // has no period text.
            val dietPeriodDateAsString = if (it.stringCalendarDays.isNotEmpty()) {
                val startDate = AppDateUtils.parseLocalDateFromString(it.stringCalendarDays.minOf { it })
                val endDate = AppDateUtils.parseLocalDateFromString(it.stringCalendarDays.maxOf { it })

                val startDateStringRepresentation = AppDateUtils.formatLocalDateToStringOfPattern(startDate, locale, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                val endDateStringRepresentation = AppDateUtils.formatLocalDateToStringOfPattern(endDate, locale, DateTimeFormatter.ofPattern("yyyy-MM-dd"))

                Spanny(AppDateUtils.formatStringDateWithLocale(startDateStringRepresentation, locale))
                    .append(" - ")
                    .append(AppDateUtils.formatStringDateWithLocale(endDateStringRepresentation, locale))
                    .toString()
            } else {
                null
            }

            // Diet deposits already on the current rows, so a rebuild keeps the user's selections.
            // On the first build orderSummaryItems is null and this list is empty.
            val dietRefundableDepositsFromPrices = orderSummaryItems.value?.filterIsInstance<UiOrderInfo>()?.map {
                it.dietRefundableDeposits
            }.orEmpty()

            val dietRefundableDepositsFromPricesPerDeliveryAddress = dietRefundableDepositsFromPrices.flatten().filter {
                    deposit ->
                deposit.orderDietId == it.orderDietId && deposit.dietItemId == it.itemId
            }

            // Resolved diet deposits belonging to this cart item, matched by the ids
            // assignDietDataToEachDeposit stamped on them.
            val dietRefundableDepositsFromPricesPerDeliveryAddressWithMandatory =
                uiState.value.checkedMandatoryDietRefundableDeposits.filter { deposit ->
                    deposit.orderDietId == it.orderDietId && deposit.dietItemId == it.itemId
                }

            // Writes the owner back into the cart item, so the requests built later send the same
            // owner the row shows.
            updateShoppingCartDataWithDietOwner(it.orderDietId, dietOwner)
            // Arguments are positional, so their order must match the UiOrderInfo constructor. For
            // ALA_CARTE items the initially selected tab is the lowest-position tab among the
            // selected meals' and additions' tabs, with duplicates removed by toSet; other menu
            // types start with no tab.
            result.add(
                UiOrderInfo(
                    it.dietName,
                    it.dietVariantName,
                    it.calories,
                    it.caloriesDisplayName,
                    it.numberOfDays,
                    it.priceInRange,
                    it.discountPrice,
                    it.additions.map { addition ->
                        UiAddition(
                            addition.id,
                            addition.name,
                            addition.additionType,
                            addition.price,
                            it.numberOfDays,
                            addition.multiplier,
                            addition.smallImage,
                            addition.id,
                        )
                    },
                    it.itemId,
                    true,
                    it.dietImage,
                    it.orderDietId,
                    it.dietVariantMeals,
                    dietOwner,
                    dietPeriodDateAsString,
                    // Falls back to the checked mandatory deposits when none are assigned to this diet yet
                    if (dietRefundableDepositsFromPricesPerDeliveryAddress.isEmpty()) {
                        dietRefundableDepositsFromPricesPerDeliveryAddressWithMandatory
                    } else {
                        dietRefundableDepositsFromPricesPerDeliveryAddress
                    },
                    it.selectedOrderRefundableDepositsIds,
                    it.pricingModel,
                    it.mealsSelectionEnabled,
                    it.menuType,
                    it.alaCarteSelectedMeals,
                    it.alaCarteSelectedAdditions,
                    if (it.menuType == "ALA_CARTE")
                        (it.alaCarteSelectedMeals.map { meals -> meals.tabData } + it.alaCarteSelectedAdditions.map { additions -> additions.tabData })
                            .toSet().sortedBy { tabData -> tabData.position }.firstOrNull()
                    else null,
                    it.packageSize,
                    it.pricePerPackage,
                    it.totalPrice,
                    it.pricePerDayWithoutDiscounts,
                ),
            )
        }
        return result
    }

    private fun getInitialDietOwner(): UiDietOwner? {
        // Chooses an owner automatically only when exactly one exists. With none or several it
        // returns null, and areDietOwnersSelected then reports false until the user picks one.
        val dietOwners = appPreferences.userProfile.dietOwners
        return if (dietOwners.size == 1) dietOwners.first() else null
    }

    /**
     * Lookups written with !! or first() throw if the rows are not yet built or the row type is
     * absent. The ones written with ?. return null or empty instead, so they can be called
     * earlier.
     */
    private fun findUiExpense(): UiExpense =
        orderSummaryItems.value!!.filterIsInstance<UiExpense>().first()

    fun findUiOrderInfo(): List<UiOrderInfo> =
        orderSummaryItems.value!!.filterIsInstance<UiOrderInfo>()

    private fun findUiPaymentMethod(): List<UiPaymentMethod> = orderSummaryItems.value?.filterIsInstance<UiPaymentMethod>() ?: emptyList()

    private fun findUiOnlinePaymentOptions(): List<UiOnlinePaymentOptions>? = orderSummaryItems.value?.filterIsInstance<UiOnlinePaymentOptions>()

    private fun findUiEmailAddress(): List<UiEmailAddress>? = orderSummaryItems.value?.filterIsInstance<UiEmailAddress>()

    private fun findUiOrderDeposits(): List<UiOrderDeposits> = orderSummaryItems.value?.filterIsInstance<UiOrderDeposits>() ?: emptyList()

    private fun findUiSelectedDeliveryAddress(): List<UiSelectedDeliveryAddress> =
        orderSummaryItems.value!!.filterIsInstance<UiSelectedDeliveryAddress>()

    private fun findUiSelectedPickupPoint(): List<UiSelectedPickupPoint>? = orderSummaryItems.value?.filterIsInstance<UiSelectedPickupPoint>()

    private fun findUiUserDiscount(): UiUserDiscount? = orderSummaryItems.value!!.filterIsInstance<UiUserDiscount>().firstOrNull()

    private fun findUiUserDiscountAmount(): UiUserDiscountAmount? =
        orderSummaryItems.value!!.filterIsInstance<UiUserDiscountAmount>().firstOrNull()

    private fun findUiOrderDeliveryCost(): List<UiOrderDeliveryCost> =
        orderSummaryItems.value!!.filterIsInstance<UiOrderDeliveryCost>()

    private fun findUiDiscountCode(): UiDiscountCode? = orderSummaryItems.value!!.filterIsInstance<UiDiscountCode>().firstOrNull()

    private fun findUiPayByLoyaltyPoints(): UiPayByLoyaltyPoints? =
        orderSummaryItems.value!!.filterIsInstance<UiPayByLoyaltyPoints>().firstOrNull()

    fun countTotalPrice() {
        // Recomputes the total from scratch instead of adjusting it. That is why the discount and
        // delivery steps must run again after it. It mutates the UiExpense in place and does not
        // post a new list.
        val orderInfoDelegates = findUiOrderInfo()
        val expense = findUiExpense()

        expense.totalPrice = BigDecimal.ZERO

        // Example: diets totalling 300.00 and 150.00, additions of 40.00 and no exclusions give
        // 490.00.
        orderInfoDelegates.forEach { orderInfo ->
            expense.totalPrice = expense.totalPrice.add(orderInfo.totalPrice)
        }

        expense.totalPrice = expense.totalPrice.add(countAdditionPrice()).add(countExclusionsPrice(orderInfoDelegates))
    }

    private fun countExclusionsPrice(orderInfoDelegates: List<UiOrderInfo>): BigDecimal {
        // A null exclusionsPrice counts as zero.
        var totalExclusionPrice = 0.toBigDecimal()
        orderInfoDelegates.forEach { uiOrderInfo ->
            totalExclusionPrice = totalExclusionPrice.add(uiOrderInfo.exclusionsPrice ?: BigDecimal.ZERO)
        }
        return totalExclusionPrice
    }

    private fun countAdditionPrice(): BigDecimal {
        // Reads the additions from the rows, not the cart, so an addition removed by
        // removeAddition drops out of the sum.
        val uiOrderInfos = findUiOrderInfo()
        var additionalPrice = BigDecimal.ZERO
        uiOrderInfos.forEach { uiOrderInfo ->
            uiOrderInfo.additionList.forEach { addition ->
                val additionPrice = when (addition.type) {
                    AdditionType.DIET -> addition.price
                        .multiply(addition.days.toBigDecimal())
                        .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)

                    AdditionType.DIET_MULTIPLE ->
                        addition.price
                            .multiply(addition.days.toBigDecimal())
                            .multiply(addition.multiplier.toBigDecimal())
                            .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)

                    AdditionType.CUSTOM_SCHEDULE -> addition.price
                        .multiply(addition.multiplier.toBigDecimal())
                        .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)

                    AdditionType.ORDER -> addition.price
                        .multiply(addition.multiplier.toBigDecimal())
                        .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)
                }
                additionalPrice = additionalPrice.add(additionPrice)
            }
        }
        return additionalPrice
    }

    fun selectPaymentMethodItem(id: Long) {
        // Does nothing before the rows exist. The checked flag is changed on the existing method
        // rows, and then the list is copied with the email row's visibility recomputed.
        orderSummaryItems.value?.let {
            // check/uncheck payment methods only, UiOrderSummaryState does not change
            it.filterIsInstance<UiPaymentMethod>().forEach { paymentMethod ->
                paymentMethod.isChecked = paymentMethod.itemId == id
            }
            // The email row is visible only when all of these hold: a logged-in user, the online
            // method checked, a blank profile email, and one of the four listed operators. This
            // matches the rule createItems uses when it inserts the row.
            val preInvalidated = it.map { item ->
                when (item) {
                    is UiEmailAddress -> item.copy(
                        isVisible = hasSession &&
                            it.filterIsInstance<UiPaymentMethod>()
                                .firstOrNull { m -> m.itemId == ONLINE_PAYMENT_ID }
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

            // invalidate receives the edited list before it is posted, so loyalty rows reflect the
            // chosen payment method.
            orderSummaryItems.value = loyaltyDelegatesManager.invalidate(preInvalidated)
        }
    }

    fun deleteShoppingCartItem(orderDietId: Long) {
        // Removes one diet and redoes everything that depended on it. logRemoveFromCartItem runs
        // before the cart is filtered because it finds the item in shoppingCartData. The prices
        // are recomputed with no discount, and handlePromoCode then either reapplies the captured
        // code to the new total or clears it when no diet rows are left.
        viewModelScope.launch {
            val itemToRemove =
                findUiOrderInfo().firstOrNull { it.orderDietId == orderDietId }
            // Removal works by equality with the found row. If nothing matches, itemToRemove is
            // null and no row is removed.
            orderSummaryItems.value = orderSummaryItems.value!!
                .filter {
                    it != itemToRemove
                }
            logRemoveFromCartItem(orderDietId)
            shoppingCartData = shoppingCartData.filter { it.orderDietId != orderDietId }

            // the entered promo code is applied again once the cart has been recalculated
            val enteredCode =
                orderSummaryStore.storeState.value
                    .enteredCode

            // Deposits are resolved again before prices are recomputed, so the deposit sums and
            // the cart's deposit ids match the remaining diets.
            updateDietDepositsAfterDietRemoved()
            // false keeps the code in OrderSummaryStore; only the applied discount is undone here.
            clearPromoCode(false)
            clearSelectedDays()

            countTotalPrice()
            calculateUserDiscountValue()
            calculateUserDiscountAmountValue()
            calculateDeliveryCostValue()
            updateDepositsPrices()
            // Keeps the store's arguments in step with the local cart, so screens opened later
            // from the store see the diet removed.
            deleteDietFromStore(orderDietId)
            // Launches its own coroutine and sends NavigateToOrderFragment once the cart is empty.
            navigateToDietListIfCartIsEmpty()
            handlePromoCode(enteredCode)
        }
    }

    private fun updateDietDepositsAfterDietRemoved() {
        // adapter recognizes items by [refundableDepositId]
        val updatedDeposits = assignDietDataToEachDeposit(uiState.value.dietRefundableDeposits)
                .let { checkDietMandatoryConditionallyDeposits(it) }

        _uiState.update { state ->
            state.copy(checkedMandatoryDietRefundableDeposits = updatedDeposits)
        }

        // Deposits on the remaining rows are matched by deposit id, orderDietId and dietItemId.
        // Only the mandatory flags, visibility and, where the rule below applies, selection come
        // from the new result; the rest of the deposit is kept.
        val items = orderSummaryItems.value ?: return
        orderSummaryItems.value = items
            .map { item ->
                when (item) {
                    is UiOrderInfo -> {
                        item.copy(
                            dietRefundableDeposits = item.dietRefundableDeposits.map { deposit ->
                                updatedDeposits.find {
                                    it.refundableDepositId == deposit.refundableDepositId &&
                                        it.orderDietId == deposit.orderDietId &&
                                        it.dietItemId == deposit.dietItemId
                                }?.let { updateDeposit ->
                                    val depositType = if (hasSession)
                                        deposit.mandatoryForExistingCustomers
                                    else
                                        deposit.mandatoryForNewCustomers
                                    // Example: a deposit that was mandatory and selected and is
                                    // now optional becomes unselected. A deposit that was optional
                                    // keeps the user's choice.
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
        // The deposit sums and the cart's deposit id lists follow the updated selection.
        updateDepositsPrices()
        updateShoppingCartCheckedDepositIds()
    }

    private fun clearSelectedDays() {
        // Same calculation as setSelectedDaysAsString, run on the reduced cart so the promo
        // request counts the right number of days.
        selectedDaysAsString = shoppingCartData
            .map { item ->
                item.stringCalendarDays
            }.flatten().distinct() // distinct() removes duplicate days
    }

    fun sendOrder() {
        // The next button is disabled before the request is built, so the screen shows it inactive
        // while the order is prepared and sent.
        disableSendOrderButton()
        if (hasSession) {
            createExistingUserSendOrderRequest()
        } else {
            createNoAccountSendOrderRequest()
        }
    }

    private fun disableSendOrderButton() {
        // Does nothing before the rows exist. Only UiButtonNext rows are copied; every other row
        // is kept.
        orderSummaryItems.value?.let {
            orderSummaryItems.value = it.map { item ->
                when (item) {
                    is UiButtonNext -> {
                        item.copy(
                            isEnabled = false
                        )
                    }

                    else -> item
                }
            }
        }
    }

    // Builds the order data for an existing user from the summary items and publishes it.
    private fun createExistingUserSendOrderRequest() {
        // Reads the rows with !! lookups and findUiOrderDeliveryCost().first(), so the rows must
        // be built and must contain a delivery cost row.
        val paymentMethodData = findUiPaymentMethod()
        val deliveryAddressData = findUiSelectedDeliveryAddress()
        val selectedPickupPoints = findUiSelectedPickupPoint()
        val expenseData = findUiExpense()

        val refundableDietsDepositsPrice = expenseData.refundableDietsDepositsPrice
        val refundableOrderDepositsPrice = expenseData.refundableOrderDepositsPrice

        // Example: 20.00 of diet deposits and 10.00 of order deposits give 30.00, which is added
        // to both transaction values.
        val refundableDepositsPrice = refundableDietsDepositsPrice.add(refundableOrderDepositsPrice)

        // This price is built from the cart items' own totals rather than from UiExpense, so it
        // leaves out user discounts and promo codes. Cart totals, additions, delivery cost,
        // exclusions and deposits together are sent as gtvTransactionValue.
        val cartTotalPrice = shoppingCartData.fold(
            BigDecimal.ZERO,
            { accumulatedPrice, dietItem ->
                accumulatedPrice.add(dietItem.totalPrice)
            })

        var orderDietPrice = cartTotalPrice
        orderDietPrice = orderDietPrice.add(countAdditionPrice())

        val totalDeliveryCost = findUiOrderDeliveryCost().first().totalDeliveryCost
        orderDietPrice = orderDietPrice.add(totalDeliveryCost)
        val orderDietPriceWithExclusions = orderDietPrice.add(countExclusionsPrice(findUiOrderInfo()))

        val totalPriceWithGrossiesOrDietsRefundableDeposits =
            orderDietPriceWithExclusions.add(refundableDepositsPrice)
        // The discounted total plus deposits. It is used only as the fallback for
        // expenseDiscountAmount when no pre-discount price exists.
        val gtvTransactionValue =
            expenseData.totalPrice.add(refundableDepositsPrice)
        // With a promo or reference discount applied, oldPrice holds the total before the
        // discount, so this is that total plus deposits. Without a discount it is null.
        val expenseDiscountAmount = expenseData.oldPrice?.add(refundableDepositsPrice)
        val shoppingCartDataList = mapShoppingCartDataToOrderDietList(shoppingCartData)
        // The selected Stripe option from the online options row. It is null when that row is
        // absent, which is the case for non-Stripe operators.
        val selectedStripePaymentCard =
            findUiOnlinePaymentOptions()?.firstOrNull()?.stripePaymentCards
                ?.firstOrNull { it.isSelected }
        val isSavedCard =
            findUiOnlinePaymentOptions()?.firstOrNull()?.stripePaymentCards
                ?.firstOrNull { it.isSelected }?.isSavedCard
        val emailAddress = orderSummaryItems.value?.filterIsInstance<UiEmailAddress>()?.firstOrNull()
        val orderPayByLoyaltyPoints = findUiPayByLoyaltyPoints()

        val isAllPaidWithPromoCode = isAllPaidWithPromoCode()

        // Checked in order: the online method's state when that method exists, then whether
        // loyalty points cover the whole order, then whether a promo or reference code covers it.
        val isPaidOnline =
            paymentMethodData.find { it.itemId == ONLINE_PAYMENT_ID }?.isChecked
                ?: orderPayByLoyaltyPoints?.isAllPaidWithPoints
                ?: isAllPaidWithPromoCode
        val isCashOnDelivery = paymentMethodData.find { it.itemId == CASH_PAYMENT_ID }?.isChecked ?: false
        val isPaidWithPos = paymentMethodData.find { it.itemId == WIRE_TRANSFER_ID }?.isChecked ?: false

        val deliveryAddressId = deliveryAddressData.firstOrNull()?.userAddressId

        // The typed email is sent only while its row is visible; a hidden row gives null.
        val emailFromInput = emailAddress?.takeIf { it.isVisible }?.email

        val deposits = getOrderRefundableCheckedDepositsIds()

        // cardId is the selected option's paymentMethodId only when that option is a saved card,
        // and empty otherwise. cardType falls back to ONE_TIME_PAYMENT.
        // productDiscountPriceAfterPromoCode is the current total only when a discount has left an
        // oldPrice.
        val orderData =
            OrderData(
                isPaidOnline = isPaidOnline,
                isCashOnDelivery = isCashOnDelivery,
                isPaidWithPos = isPaidWithPos,
                gtvTransactionValue = totalPriceWithGrossiesOrDietsRefundableDeposits,
                expenseDiscountAmount = expenseDiscountAmount ?: gtvTransactionValue,
                deliveryAddressId = deliveryAddressId,
                diets = shoppingCartDataList,
                promoCode = promoCode.ifEmpty { null },
                productDiscountPriceAfterPromoCode = if (expenseData.oldPrice != null) expenseData.totalPrice else null,
                isAllPaidWithPromoCode = isAllPaidWithPromoCode,
                testOrder = testOrder,
                usesUserPoints = findUiPayByLoyaltyPoints()?.isPayByPointsChecked ?: false,
                isAllPaidWithPoints = orderPayByLoyaltyPoints?.isAllPaidWithPoints ?: false,
                userPointsValue = orderPayByLoyaltyPoints?.amountPaidWithPoints,
                billingEmailAddress = emailFromInput,
                checkedDietDepositsIds = deposits,
                cardId = selectedStripePaymentCard?.takeIf { it.isSavedCard }?.paymentMethodId
                    ?: "",
                cardType = selectedStripePaymentCard?.paymentOption
                    ?: OnlinePaymentOption.ONE_TIME_PAYMENT,
                isPaidWithSavedCard = isSavedCard ?: false,
                deliveryCost = findUiOrderDeliveryCost().first().totalDeliveryCost,
                deliveryMethod = deliveryMethod,
                pickupPointId = selectedPickupPoints?.firstOrNull()?.pickupPointId
            )

        // The analytics events are logged before the order is posted. Posting to orderDataLiveData
        // starts the actual send through the switchMap, and its result arrives through
        // orderDataFetchState.
        logInitiateCheckoutEvent(orderData)
        logBeginCheckoutEvent(orderData)
        orderDataLiveData.value = orderData
    }

    /**
     * Builds the order request for a user without an account from the current summary
     * items and cart data, then sends it.
     */
    private fun createNoAccountSendOrderRequest() {
        // Returns without sending when no rows exist.
        val ui = orderSummaryItems.value ?: return
        val currentState = orderStore.uiState.value
        val orderSummaryFragmentArgs = currentState.orderSummaryFragmentArgs
        // The expense row is optional here. Without it, deposits count as zero and both price
        // fields fall back as shown below.
        val expense = ui.filterIsInstance<UiExpense>().firstOrNull()
        val refundableDepositsValue =
            expense
                ?.refundableDietsDepositsPrice
                ?.add(expense.refundableOrderDepositsPrice)
                ?: BigDecimal.ZERO
        val paymentMethods = ui.filterIsInstance<UiPaymentMethod>()
        val discountCode = ui.filterIsInstance<UiDiscountCode>().firstOrNull()
        val refCodeData = discountCode?.refCodeData
        // A reference code counts as used only when it is non-blank and its stored percent is
        // above zero. setRefCodeResult stores both at the same time.
        val referenceCodeUsed =
            refCodeData?.refCode?.isNotBlank() == true &&
                (refCodeData.referenceDiscountPercent ?: 0.0) > 0.0
        // The request's three payment flags map to the online, cash and wire transfer rows in that
        // order. A missing row counts as unchecked.
        val transferPayment = paymentMethods.firstOrNull { it.itemId == ONLINE_PAYMENT_ID }?.isChecked == true
        val togetherPayment = paymentMethods.firstOrNull { it.itemId == CASH_PAYMENT_ID }?.isChecked == true
        val purchaserPayment = paymentMethods.firstOrNull { it.itemId == WIRE_TRANSFER_ID }?.isChecked == true
        val userAccount = ui.filterIsInstance<UiUserAccount>().firstOrNull()
        // False when no account row exists, which happens when createItems found no payment method
        // rows.
        val createAccount = userAccount?.createAccountCheckboxSelected == true
        val selectedDeliveryAddressData = orderSummaryFragmentArgs?.selectedDeliveryAddressData
        val pickupData =
            ui.filterIsInstance<UiSelectedPickupPoint>().firstOrNull()
        val deliveryMethodData = deliveryMethod
        val refundableTotalPrice = expense?.totalPrice?.add(refundableDepositsValue)
        // A valid referral code drops the old (crossed-out) price
        val refundableOldPrice =
            expense?.oldPrice?.add(refundableDepositsValue).takeUnless { referenceCodeUsed }
        // Contact data comes from the delivery address for delivery and from the pickup row for
        // pickup. Missing values are sent as empty strings.
        val selectedAccount =
            when (deliveryMethodData) {
                DeliveryMethod.DELIVERY -> selectedDeliveryAddressData?.userData
                DeliveryMethod.PICKUP -> pickupData?.userData
            }
        val userEmail = selectedAccount?.email.orEmpty()
        val userFirstName = selectedAccount?.firstName.orEmpty()
        val userLastName = selectedAccount?.lastName.orEmpty()
        val userPhoneNumber = selectedAccount?.phoneNumber.orEmpty()
        val userPhoneNumberCallingCode = selectedAccount?.callingCode?.countryCallingCode.orEmpty()
        // All days across all diets, repeats included. min and max compare strings, and an empty
        // cart gives an empty begin and end.
        val calendarDays = shoppingCartData.map { it.stringCalendarDays }.flatten()
        val orderBegin = calendarDays.minOrNull() ?: ""
        val orderEnd = calendarDays.maxOrNull() ?: ""
        val needInvoice = _uiState.value.invoiceSelected
        // Invoice data is attached only when the invoice checkbox is on; otherwise it is null even
        // if a row exists.
        val invoiceData =
            ui.filterIsInstance<UiInvoiceData>().firstOrNull().takeIf { needInvoice }
        // Example: two diets of 10 and 12 days sharing 5 days give 17.
        val restrictedDays = calendarDays.distinct().size
        val discountCodeValue = promoCode.takeIf { it.isNotEmpty() }
        // The current discounted total, set only when a discount has left an oldPrice; otherwise
        // null.
        val oldPrice = expense?.oldPrice?.let { expense.totalPrice }

        val refundableDepositsIds = getOrderRefundableCheckedDepositsIds()

        // Same sum as the logged-in path: cart totals, additions, delivery, exclusions and
        // deposits. It is sent as refundableDepositPrice.
        val orderDietsPrice = BigDecimal.ZERO.add(
            shoppingCartData.fold(BigDecimal.ZERO) { acc, it -> acc.add(it.totalPrice) }
        )
            .add(countAdditionPrice())
            .add(findUiOrderDeliveryCost().first().totalDeliveryCost)
            .add(countExclusionsPrice(findUiOrderInfo()))
            .add(refundableDepositsValue)

        val orderAgreements = ui.filterIsInstance<ConsentItem.UiAgreement>()

        // distinctBy keeps the first owner for each name, and at most one null. The null is
        // dropped when the list is passed on.
        val orderDietOwnerList = shoppingCartData
            .map { it.dietOwner }
            .distinctBy { it?.name }

        val isAllPaidWithPromoCode = isAllPaidWithPromoCode()

        val deliveryCost =
            ui.filterIsInstance<UiOrderDeliveryCost>().firstOrNull()?.totalDeliveryCost
                ?: BigDecimal.ZERO

        val orderDietList = mapShoppingCartDataToOrderDietList(shoppingCartData)

        val onlinePaymentOptions = ui.filterIsInstance<UiOnlinePaymentOptions>().firstOrNull()

        // The option selected in the online options row, or ONE_TIME_PAYMENT when there is no row
        // or no selection.
        val paymentOption: OnlinePaymentOption = onlinePaymentOptions?.stripePaymentCards
            ?.let { it.firstOrNull { it.isSelected }?.paymentOption }
            ?: OnlinePaymentOption.ONE_TIME_PAYMENT

        val password = userAccount?.password.orEmpty()

        // oldPriceOrNull gets the pre-discount total plus deposits. When a reference code was
        // used, or no discount exists, it gets the current total plus deposits instead, and zero
        // when there is no expense row. enableDuplicateChecking is fed from testOrder.
        val sendOrderRequestBody =
            orderSummaryNoAccountRequestMapper.mapToRequestBody(
                transferPayment = transferPayment,
                togetherPayment = togetherPayment,
                purchaserPayment = purchaserPayment,
                createAccount = createAccount,
                selectedDeliveryAddressData = selectedDeliveryAddressData,
                deliveryMethod = deliveryMethodData,
                oldPriceOrNull = refundableOldPrice ?: refundableTotalPrice ?: BigDecimal.ZERO,
                userEmail = userEmail,
                userFirstName = userFirstName,
                userLastName = userLastName,
                orderBegin = orderBegin,
                orderEnd = orderEnd,
                needInvoice = needInvoice,
                invoiceData = invoiceData,
                userPhoneNumber = userPhoneNumber,
                userPhoneNumberCallingCode = userPhoneNumberCallingCode,
                restrictedDays = restrictedDays,
                enableDuplicateChecking = testOrder,
                discountCode = discountCodeValue,
                oldPrice = oldPrice,
                refundableDietsDeposits = refundableDepositsIds,
                refundableDepositPrice = orderDietsPrice,
                agreements = orderAgreements,
                orderDietOwnerList = orderDietOwnerList.filterNotNull(),
                orderDietList = orderDietList,
                password = password,
                onlinePaymentOption = paymentOption,
                deliveryPoint = pickupData,
                referenceCode = refCodeData?.refCode ?: "",
            )

        // The request body is built synchronously; only the network call runs in a coroutine.
        sendNoSessionOrder(
            sendOrderRequestBody,
            isAllPaidWithPromoCode,
            deliveryCost,
            orderDietList,
            password,
        )
    }

    private fun sendNoSessionOrder(
        sendOrderRequestBody: NetworkOrderSummaryNoAccountRequest,
        isAllPaidWithPromoCode: Boolean,
        deliveryCost: BigDecimal,
        orderDietList: List<OrderDiet>,
        password: String,
    ) {
        viewModelScope.launch {
            // The progress bar is shown and the root layout hidden while the request runs.
            setProgressBarVisibility(true)
            eventChannel.send(OrderSummaryEvent.SetRootLayoutVisibility(false))

            when (
                val result =
                    orderSummaryProvider.sendNoSessionOrder(
                        sendOrderRequestBody,
                        isAllPaidWithPromoCode,
                        deliveryCost,
                        orderDietList,
                        password,
                    )
            ) {
                is SendOrderNoSessionResult.Error -> {
                    // On failure the error event is sent and the progress bar hidden; nothing else
                    // is sent.
                    eventChannel.send(OrderSummaryEvent.HandleSendOrderError(result.exception))
                    setProgressBarVisibility(false)
                    return@launch
                }
                is SendOrderNoSessionResult.Success -> {
                    val resultData = result.result
                    // On success the screen receives, in this order, the added loyalty points
                    // toast, the purchase log event and the navigation to the confirmation screen.
                    eventChannel.send(
                        OrderSummaryEvent.ShowAddedLoyaltyPointsToast(
                            resultData.addedLoyaltyPoints,
                        ),
                    )
                    eventChannel.send(
                        OrderSummaryEvent.LogOrderPurchaseEvent(FirebaseEventsResult.OK, resultData.paymentType),
                    )
                    eventChannel.send(OrderSummaryEvent.NavigateToConfirmationFragment(resultData))
                    setProgressBarVisibility(false)
                }
            }
        }
    }

    // Cart entries without a diet owner or without any calendar days are skipped.
    private fun mapShoppingCartDataToOrderDietList(shoppingCartData: List<ShoppingCartData>): List<OrderDiet> {
        return buildList {
            shoppingCartData.forEach {
                // return@forEach inside buildList skips only this cart item. The dietOwner check
                // further down does the same while the arguments are evaluated, before add runs.
                // depositIds are sent in the reverse of the cart item's selected order.
                val minDate = it.stringCalendarDays.minOrNull() ?: return@forEach
                val maxDate = it.stringCalendarDays.maxOrNull() ?: return@forEach
                add(
                    OrderDiet(
                        dietId = it.dietId,
                        orderDietId = it.orderDietId,
                        dietVariantId = it.dietVariantId,
                        dietCaloricVariantId = it.dietCaloricVariantId,
                        dietName = it.dietName,
                        dietVariantName = it.dietVariantName,
                        caloriesDisplayName = it.caloriesDisplayName,
                        dietOwner = it.dietOwner ?: return@forEach,
                        minDate = minDate,
                        maxDate = maxDate,
                        numberOfDays = it.numberOfDays,
                        dietPrice = it.dietPrice,
                        stringDays = it.stringCalendarDays,
                        additions =
                            if (it.menuType == "ALA_CARTE") {
                                // ALA_CARTE: one OrderAddition per selected meal addition, with a
                                // single day that is the tab's date and the chosen count.
                                it.alaCarteSelectedAdditions.flatMap { addition ->
                                    addition.selectedAdditions.map { mealAddition ->
                                        OrderAddition(
                                            additionId = mealAddition.additionId,
                                            name = mealAddition.addition.name,
                                            type = mealAddition.addition.type,
                                            multiplier = mealAddition.count,
                                            price = mealAddition.addition.price,
                                            selectedDays = listOf(AdditionDay(addition.tabData.date, mealAddition.count)),
                                            smallImage = mealAddition.addition.image?.squareImage,
                                        )
                                    }
                                }
                            } else {
                                // Other menus: days with multiplier zero are dropped. Example:
                                // [(D1, 2), (D2, 0)] becomes a single AdditionDay for D1 with 2.
                                it.additions.map { addition ->
                                    OrderAddition(
                                        additionId = addition.id,
                                        name = addition.name,
                                        type = addition.additionType,
                                        multiplier = addition.multiplier,
                                        price = addition.price,
                                        selectedDays =
                                            addition.customScheduleSelectedDays.filter { day ->
                                                day.multiplier != 0
                                            }.map { day ->
                                                AdditionDay(day.dayAsString, day.multiplier)
                                            },
                                        smallImage = addition.smallImage,
                                    )
                                }
                            },
                        isChangeMealsEnabled = it.mealsSelectionEnabled,
                        dietVariantMeal = it.dietVariantMeals,
                        orderPeriodId = it.orderPeriodId,
                        orderPeriodName = it.orderPeriodName,
                        depositIds = it.selectedDietRefundableDepositsIds.reversed(),
                        selectedMeals = it.selectedMeals,
                        pricingModel = it.pricingModel,
                        priceInRange = it.priceInRange,
                        deliveryDayData = it.deliveryDayData,
                        deliveryDayDisplayMode = it.deliveryDayDisplayMode,
                        menuType = it.menuType,
                    ),
                )
            }
        }
    }

    private fun isAllPaidWithPromoCode(): Boolean {
        // True only when both deposit sums and the total round to zero or less at zero decimals, a
        // discount code row exists, and either a promo code or a reference code is set. Rounding
        // is HALF_UP, so a total of 0.49 counts as fully paid while 0.50 rounds to 1 and does not.
        val expense = findUiExpense()
        val roundedRefundablePrice = expense.refundableOrderDepositsPrice.setScale(0, RoundingMode.HALF_UP)
        val roundedDietsPrice = expense.refundableDietsDepositsPrice.setScale(0, RoundingMode.HALF_UP)
        val zeroPrice = BigDecimal.ZERO.setScale(0, RoundingMode.HALF_UP)

        if (roundedRefundablePrice <= zeroPrice && roundedDietsPrice <= zeroPrice) {
            findUiDiscountCode()?.let {
                val roundedTotalPrice = expense.totalPrice.setScale(0, RoundingMode.HALF_UP)
                val addedRefCode = orderSummaryItems.value?.filterIsInstance<UiDiscountCode>()?.firstOrNull()?.refCodeData?.refCode
                return roundedTotalPrice <= zeroPrice &&
                    (it.promoCode.isNotEmpty() || !addedRefCode.isNullOrBlank())
            }
        }

        return false
    }

    private fun getOrderRefundableCheckedDepositsIds(): List<Long> {
        // Ids of selected order-level deposits from the first UiOrderDeposits row; empty when
        // there are no rows or no such row.
        orderSummaryItems.value ?: return emptyList()
        val uiDeposits = orderSummaryItems.value?.filterIsInstance<UiOrderDeposits>()?.firstOrNull() ?: return emptyList()
        return uiDeposits.orderDepositsItems.filter { it.isSelected }.map { it.refundableDepositId }
    }

    private fun createItems(): List<UiOrderSummaryItem> {
        // Builds every row except the diet rows, in display order. It handles both an empty
        // orderSummaryItems, the first build, and an existing list. With an existing list it
        // reuses the order deposits, payment methods, email, online options, invoice, user account
        // and agreement rows, so the user's input survives.
        val companyStorage = appPreferences.companyStorage
        // The delivery area comes from the pickup point or from the address. When no area matches,
        // no payment method rows are created, and the account and agreement rows are skipped as
        // well.
        val deliveryAreaId = when (deliveryMethod) {
            DeliveryMethod.PICKUP -> _uiState.value.pickupPoint?.deliveryAreaId
            DeliveryMethod.DELIVERY -> _uiState.value.selectedDeliveryAddressData?.deliveryAreaId
        }

        val deliveryArea = appPreferences.companyStorage.deliveryAreas.firstOrNull { deliveryArea ->
            deliveryAreaId?.let { deliveryArea.deliveryAreaId == it } ?: false
        }

        return mutableListOf<UiOrderSummaryItem>().apply {

            // Discount rows appear only when the first cart item carries a value. Their computed
            // amounts are filled later by the calculate methods.
            getUserDiscount()?.let { value ->
                add(
                    UiUserDiscount(
                        value,
                        BigDecimal.ZERO,
                        DEFAULT_DELEGATE_ITEM_ID
                    )
                )
            }
            getUserDiscountAmount()?.let { value ->
                add(
                    UiUserDiscountAmount(
                        value,
                        DEFAULT_DELEGATE_ITEM_ID
                    )
                )
            }

            // Starts at zero; calculateDeliveryCostValue fills it.
            add(
                UiOrderDeliveryCost(
                    BigDecimal.ZERO,
                    DEFAULT_DELEGATE_ITEM_ID
                )
            )

            // Kept in a local because the pay-by-points delegate is created from this same object.
            val uiExpense =
                UiExpense(
                    totalPrice = BigDecimal.ZERO,
                    totalExpenseWithoutDiscount = BigDecimal(0),
                    loyaltyPointsUsed = BigDecimal(0),
                    itemId = DEFAULT_DELEGATE_ITEM_ID
                )
            add(uiExpense)

            // The loyalty delegates may return null, in which case no row is added.
            val uiLoyaltyPoints =
                loyaltyDelegatesManager.createLoyaltyPointsDelegate(LoyaltyDelegatesManager.LOYALTY_POINTS_TOP_DELEGATE, BigDecimal.ZERO, 0, 0)
            uiLoyaltyPoints?.let(::add)

            // The order information block is added only when non-empty.
            companyStorage.companyInfo.infoOrderSummary?.let { informations ->
                if (informations.isNotEmpty()) {
                    add(
                        UiBottomInfo(
                            informations,
                            true,
                            DEFAULT_DELEGATE_ITEM_ID
                        )
                    )
                }
            }

            add(
                UiAddAnotherDiet(
                    DEFAULT_DELEGATE_ITEM_ID,
                    true,
                    orderSummaryFeature.addAnotherDietFMButtonVisible()
                )
            )

            // On the first build the order deposits row is made from the resolved mandatory list
            // in uiState. On a rebuild the existing row is kept only if at least one of its
            // deposits is visible; otherwise the row is left out.
            if (orderSummaryItems.value.isNullOrEmpty()) {
                add(
                    UiOrderDeposits(
                        _uiState.value.checkedMandatoryOrderRefundableDeposits,
                        DEFAULT_DELEGATE_ITEM_ID
                    )
                )
            } else {
                findUiOrderDeposits()
                    .takeIf { deposits ->
                        deposits.isNotEmpty() &&
                            deposits.first().orderDepositsItems?.any { it.isVisible } == true
                    }
                    ?.let { items ->
                        addAll(items)
                    }
            }

            // Address row for delivery, pickup row for pickup; null when the matching uiState
            // field is unset.
            val itemUiSelectedAddress = if (deliveryMethod == DeliveryMethod.DELIVERY) {
                getSelectedAddress()
            } else {
                getSelectedPickupPoint()
            }
            itemUiSelectedAddress?.let { add(it) }

            // Logged-in users follow customerAppPromoCodeFormAvailable. Guests follow
            // showPromoCodeForm, where null means hidden.
            val showDiscountForm = if (hasSession) {
                companyStorage.customerAppPromoCodeFormAvailable
            } else {
                companyStorage.showPromoCodeForm == true
            }

            // Guests get an empty reference code holder that setRefCodeResult can fill later.
            // Logged-in users get null, and the ?.copy there leaves it null.
            val refCodeData = if (!hasSession) {
                UiRefCodeData(DEFAULT_DELEGATE_ITEM_ID, "", 0.0)
            } else {
                null
            }

            add(
                UiDiscountCode(
                    itemId = DEFAULT_DELEGATE_ITEM_ID,
                    promoCode = promoCode,
                    isPromoCodeSectionVisible = showDiscountForm,
                    refCodeData = refCodeData
                )
            )

            loyaltyDelegatesManager.createPayByLoyaltyPointsDelegate(uiExpense, null)?.let(::add)

            // A previously filled invoice row is reused so typed invoice data survives a rebuild.
            val previousInvoiceItem = orderSummaryItems.value?.filterIsInstance<UiInvoiceData>()?.firstOrNull()
            if (_uiState.value.invoiceSelected && invoiceFormAvailable) {
                add(previousInvoiceItem ?: UiInvoiceData.empty())
            }

            // Methods appear in the fixed order online, cash, wire transfer, each only if the
            // delivery area allows it, and all start unchecked.
            val uiPaymentMethods = mutableListOf<UiPaymentMethod>().also { list ->
                if (deliveryArea?.onlinePaymentsAvailable == true) {
                    list.add(UiPaymentMethod(false, true, ONLINE_PAYMENT_ID))
                }
                if (deliveryArea?.cashAvailable == true) {
                    list.add(UiPaymentMethod(false, true, CASH_PAYMENT_ID))
                }
                if (deliveryArea?.wireTransferAvailable == true) {
                    list.add(UiPaymentMethod(false, true, WIRE_TRANSFER_ID))
                }
            }

            // If the new id list equals the existing one, the existing rows keep their checked
            // state. Any difference, including a different order, replaces them with fresh
            // unchecked rows.
            if (!orderSummaryItems.value.isNullOrEmpty()) {
                val filteredItems = findUiPaymentMethod()
                val itemUiPaymentMethodsIds = filteredItems.map { it.itemId }
                val uiPaymentMethodsIds = uiPaymentMethods.map { it.itemId }

                if (itemUiPaymentMethodsIds == uiPaymentMethodsIds) {
                    addAll(filteredItems)
                } else {
                    addAll(uiPaymentMethods)
                }
            } else {
                addAll(uiPaymentMethods)
            }

            companyStorage.companyInfo.infoPaymentMethods?.let { informations ->
                if (informations.isNotEmpty()) {
                    add(
                        UiBottomInfo(
                            informations,
                            true,
                            PAYMENT_INFO_DELEGATE_ID
                        )
                    )
                }
            }

            add(
                UiButtonNext(DEFAULT_DELEGATE_ITEM_ID, true)
            )

            // Everything below runs only when at least one payment method row exists.
            filterIsInstance<UiPaymentMethod>().firstOrNull()?.let { uiPaymentMethod ->
                val uiPaymentMethodIndex = indexOf(uiPaymentMethod)
                val filteredItemUiPaymentMethodsIds = findUiPaymentMethod().map { it.itemId }
                val uiPaymentMethodsIds = filterIsInstance<UiPaymentMethod>().map { it.itemId }
                // Fresh or changed methods: the first method is checked by default, and the extra
                // rows are inserted right after it. Both insertions use the same index, so when
                // both apply the Stripe options end up above the email row.
                if (orderSummaryItems.value.isNullOrEmpty() || filteredItemUiPaymentMethodsIds != uiPaymentMethodsIds) {
                    set(
                        uiPaymentMethodIndex,
                        uiPaymentMethod.copy(isChecked = true)
                    )

                    val paymentOperator = companyStorage.paymentOperator

                    // Same visibility rule as selectPaymentMethodItem, applied to the
                    // default-checked first method.
                    if (hasSession &&
                        uiPaymentMethod.itemId == ONLINE_PAYMENT_ID &&
                        appPreferences.userProfile.email.isBlank() &&
                        (
                            paymentOperator == OnlinePaymentOperator.BLUE_MEDIA ||
                                paymentOperator == OnlinePaymentOperator.KEVIN ||
                                paymentOperator == OnlinePaymentOperator.PAYMENNT ||
                                paymentOperator == OnlinePaymentOperator.PAYMOB
                            )
                    ) {
                        add(uiPaymentMethodIndex + 1, UiEmailAddress(email = null, isValid = true, itemId = DEFAULT_DELEGATE_ITEM_ID))
                    }

                    if (paymentOperator == OnlinePaymentOperator.STRIPE) {
                        val stripePaymentCards = _uiState.value.stripePaymentCards
                        add(
                            uiPaymentMethodIndex + 1,
                            UiOnlinePaymentOptions(stripePaymentCards, true, DEFAULT_DELEGATE_ITEM_ID)
                        )
                    }
                } else {
                    // Payment methods are unchanged, so the previously entered payment details are kept
                    val onlinePaymentOptions = findUiOnlinePaymentOptions()?.firstOrNull()
                    // Reused rows are inserted after the method. The options are inserted last, so
                    // they again end up above the email row.
                    val emailAddress = findUiEmailAddress()?.firstOrNull()
                    emailAddress?.let {
                        add(uiPaymentMethodIndex + 1, it)
                    }
                    onlinePaymentOptions?.let {
                        add(uiPaymentMethodIndex + 1, it)
                    }
                }

                // Guests reuse their account row, or get a new one from the company policy.
                // OPTIONAL gives a visible, unticked checkbox; SELECTED gives a visible, ticked
                // one; null gives a hidden, unticked one; any other value gives a hidden but
                // ticked one, so an account is requested without the user choosing.
                if (!hasSession) {
                    orderSummaryItems.value?.filterIsInstance<UiUserAccount>()?.firstOrNull()?.let { uiUserAccount ->
                        add(uiUserAccount)
                    } ?: run {
                        val (required, checked) = when (companyStorage.userAccountCreationPolicy) {
                            null -> Pair(false, false)
                            UserAccountCreationPolicy.OPTIONAL -> Pair(true, false)
                            UserAccountCreationPolicy.SELECTED -> Pair(true, true)
                            else -> Pair(false, true)
                        }
                        add(
                            UiUserAccount(
                                createAccountLoyaltyPoints = companyStorage.loyaltyProgram.createAccountPoints ?: 0,
                                createAccountCheckboxVisible = required,
                                passwordInfo = RString.res(R.string.passwordpasswordDescription),
                                password = "",
                                repeatPassword = "",
                                createAccountCheckboxSelected = checked,
                                itemId = DEFAULT_DELEGATE_ITEM_ID
                            )
                        )
                    }
                }

                val agreements = companyStorage.agreements

                // Agreements are shown only to guests. Existing agreement rows are reused to keep
                // their checked state; otherwise the company list is added as is.
                if (agreements.isNotEmpty() && !hasSession) {
                    orderSummaryItems.value?.filterIsInstance<ConsentItem.UiAgreement>()
                        ?.takeIf { it.isNotEmpty() }?.let {
                            addAll(it)
                        } ?: run {
                        addAll(agreements)
                    }
                }
            }
        }
    }

    private fun getRefundableOrderDepositsPrice(): BigDecimal {
        // Sums the selected order deposits; a null price counts as zero. Example: selected
        // deposits at 5.00 and 12.50 give 17.50, and no order deposits row gives 0.
        val uiOrderDeposits =
            orderSummaryItems.value?.filterIsInstance<UiOrderDeposits>()
                ?.firstOrNull()
        return if (uiOrderDeposits != null) {
            val selectedDeposits =
                uiOrderDeposits.orderDepositsItems?.filter { it.isSelected }
            var sum = BigDecimal.valueOf(0)
            selectedDeposits?.forEach {
                sum += it.price ?: BigDecimal(0)
            }
            sum
        } else {
            BigDecimal(0)
        }
    }

    /**
     * Sums the selected diet deposits across all diet rows. Non-diet rows and missing rows add
     * zero.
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

    /**
     * Builds the address row from uiState and the company's form flags. userData is included only
     * for guests, whose contact details live on the address.
     */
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

    /**
     * The pickup row carries userData for both kinds of user, unlike the address row.
     */
    private fun getSelectedPickupPoint(): UiSelectedPickupPoint? = uiState.value.pickupPoint?.let {
        UiSelectedPickupPoint(
            DEFAULT_DELEGATE_ITEM_ID,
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
     * Taken from the first cart item only.
     */
    private fun getUserDiscount(): BigDecimal? =
        this.shoppingCartData.firstOrNull()?.userDiscount

    private fun getUserDiscountAmount(): BigDecimal? =
        this.shoppingCartData.firstOrNull()?.userDiscountAmount

    fun calculateUserDiscountValue() {
        // Does nothing without a discount row. The !! requires a non-null percent.
        val uiUserDiscount = findUiUserDiscount()
        val uiExpense = findUiExpense()
        if (uiUserDiscount == null) return
        val totalPrice = uiExpense.totalPrice

        // The stored percent is multiplied in as is. Example: a total of 200.00 with a stored 0.10
        // gives 20.00 off, leaving 180.00.
        val newUserDiscountValue = totalPrice.multiply(uiUserDiscount.userDiscountPercent!!)
            .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)
        uiUserDiscount.userDiscountValue = newUserDiscountValue
        uiExpense.totalPrice = totalPrice.subtract(newUserDiscountValue)
    }

    fun calculateUserDiscountAmountValue() {
        // Subtracts a fixed amount and clamps at zero. Example: a total of 50.00 with an amount of
        // 80.00 leaves 0.
        val uiUserDiscountAmount = findUiUserDiscountAmount()
        val uiExpense = findUiExpense()
        if (uiUserDiscountAmount == null) return
        val totalPrice = uiExpense.totalPrice
        val userDiscountAmountValue = uiUserDiscountAmount.userDiscountAmountValue
        if (userDiscountAmountValue != null) {
            uiExpense.totalPrice = if (totalPrice.subtract(userDiscountAmountValue) >= BigDecimal.ZERO) {
                totalPrice.subtract(userDiscountAmountValue)
            } else {
                BigDecimal.ZERO
            }
        }
    }

    fun onRemoveAdditionsEventClicked() {
        // Runs only the delivery step, adding the fetched cost to the current total.
        viewModelScope.launch {
            calculateDeliveryCostValue()
        }
    }

    private suspend fun calculateDeliveryCostValue() {
        // Does nothing before the rows exist. The fetched cost is added to whatever total is
        // present, so countTotalPrice must have rebuilt the total first, or the cost is counted
        // again.
        val orderSummaryItems = orderSummaryItems.value ?: return
        val uiOrderInfo = findUiOrderInfo()
        val uiOrderDeliveryCost = findUiOrderDeliveryCost()
        val uiUserDiscount = findUiUserDiscount()
        val uiUserDiscountAmount = findUiUserDiscountAmount()
        val newDeliveryCostValue = getCalculatedDeliveryCost()
        // With no diet rows, the delivery row and both discount values are zeroed. The fetched
        // value is still added to the total below.
        if (uiOrderInfo.firstOrNull() == null) {
            uiOrderDeliveryCost.first().totalDeliveryCost = BigDecimal.ZERO
            uiUserDiscount?.userDiscountValue = BigDecimal.ZERO.setScale(0)
            uiUserDiscountAmount?.userDiscountAmountValue = BigDecimal.ZERO.setScale(0)
        } else {
            uiOrderDeliveryCost.first().totalDeliveryCost = newDeliveryCostValue
        }
        // The captured list holds the same row objects that were mutated above. invalidate then
        // gets the updated totals before the list is posted.
        val uiExpense = orderSummaryItems.filterIsInstance<UiExpense>().first()
        uiExpense.totalPrice = uiExpense.totalPrice.add(newDeliveryCostValue)
        this.orderSummaryItems.value = loyaltyDelegatesManager.invalidate(orderSummaryItems)
    }

    private suspend fun getCalculatedDeliveryCost(): BigDecimal {
        // An empty cart, or a cart with no delivery days, returns zero without a network call or a
        // progress bar change.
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

        // Only diets with delivery days are sent, each with its own day list.
        val diets = shoppingCartData
            .filter { dietData -> dietData.stringCalendarDays.isNotEmpty() }
            .map { dietData ->
                CalculateDeliveryCostRequestDiet(
                    dietId = dietData.dietId,
                    deliveryDays = dietData.stringCalendarDays
                )
            }

        // Place, coordinates and region come from the address row and are null when no address is
        // set in uiState.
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
                    // The error goes to the screen, and the cost then falls back to zero so the
                    // summary can still be shown.
                    eventChannel.send(OrderSummaryEvent.MakeError(result.exception))
                    BigDecimal.ZERO.defaultPriceScale()
                }

                is CalculatedDeliveryCostResult.Success -> result.deliveryCost
            }

        setProgressBarVisibility(false)

        return deliveryCost
    }

    fun resolvePromoCode(code: String) {
        // Logged-in users can only use promo codes. Guests first try the code as a reference code.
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
                    // clearPromoCode(true) empties the store's code. updatePromoCodeData after the
                    // when puts it back, so the store ends up holding the entered code in both
                    // outcomes.
                    clearPromoCode(true)
                    setRefCodeResult(result.referenceDiscountPercent, promoCode)
                }
            }
            orderSummaryStore.updatePromoCodeData(promoCode)
        }

    }

    private fun setRefCodeResult(referenceDiscountPercent: Double?, promoCode: String) {
        // A missing or non-positive percent changes nothing.
        if (referenceDiscountPercent == null || referenceDiscountPercent <= 0.0) return

        val orderSummaryItemsData = orderSummaryItems.value ?: return

        val updatedOrderSummaryItems = orderSummaryItemsData.map { uiOrderSummaryItem ->
            when (uiOrderSummaryItem) {
                is UiExpense -> {
                    // The discounted price never drops below zero; the original price is kept as the old price
                    val totalPriceCopy = uiOrderSummaryItem.totalPrice
                    // Building the BigDecimal from the double's string gives its short decimal
                    // form, for example 0.15, rather than the binary expansion. Example: 200.00
                    // with 0.15 gives 170.00, with 200.00 kept as oldPrice.
                    val totalPriceAfterDiscount = totalPriceCopy.subtract(
                        totalPriceCopy.multiply(BigDecimal(referenceDiscountPercent.toString()))
                    ).coerceAtLeast(BigDecimal.ZERO)
                    uiOrderSummaryItem.copy(
                        totalPrice = totalPriceAfterDiscount.defaultPriceScale(),
                        oldPrice = totalPriceCopy
                    )
                }

                is UiDiscountCode -> {
                    val refData = uiOrderSummaryItem.refCodeData?.copy(
                        refCode = promoCode,
                        referenceDiscountPercent = referenceDiscountPercent
                    )
                    uiOrderSummaryItem.copy(refCodeData = refData)
                }

                else -> uiOrderSummaryItem
            }
        }

        // The bottom sheet data in the store is refreshed so it shows the discounted total.
        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(updatedOrderSummaryItems)
        orderSummaryStore.updateBottomSheetData(getSummaryBottomSheetData())
    }

    private fun setPromoCode(promoCode: String) {
        // Does nothing before the rows exist. The code is placed in the discount row and in the
        // store before validation.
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

        // The area id comes from the visible address or pickup row.
        val deliveryAreaId =
            when (deliveryMethod) {
                DeliveryMethod.DELIVERY -> orderSummaryItems.value!!.filterIsInstance<UiSelectedDeliveryAddress>()
                    .firstOrNull()?.deliveryAreaId
                DeliveryMethod.PICKUP -> orderSummaryItems.value!!.filterIsInstance<UiSelectedPickupPoint>()
                    .firstOrNull()?.deliveryAreaId
            }
        val companyCode = appPreferences.companyStorage.code
        // When a discount is already applied, validation uses the pre-discount total, so codes
        // never stack on an already lowered price.
        val promoCodeBasePrice = findUiExpense().oldPrice ?: findUiExpense().totalPrice
        // Without a delivery area id, the code is shown and stored but no validation request is
        // made.
        if (deliveryAreaId == null) return
        // Posting starts validatePromoCode through switchMap. Addons are sent empty, and the day
        // count is the distinct days across the cart.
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

    fun setPromoCodeResult(promoCodeData: UiPromoCodeResult) {
        // Any reference discount is dropped first, so only one kind of discount applies at a time.
        clearReferenceDiscount()
        // Returns without change when there is no discount code row.
        this.promoCode = findUiDiscountCode()?.promoCode ?: return
        val items = orderSummaryItems.value!!
        findUiDiscountCode()?.discountType = promoCodeData.discountType
        findUiDiscountCode()?.discount = promoCodeData.discount
        val expense = findUiExpense()
        // oldPrice is set only when empty, so applying a second code keeps the original
        // pre-discount total.
        expense.oldPrice = expense.oldPrice ?: expense.totalPrice
        // The total becomes the server's discounted price, replacing the locally computed one.
        expense.totalPrice = promoCodeData.discountedPrice

        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(items)
        orderSummaryStore.updateBottomSheetData(getSummaryBottomSheetData())
    }

    fun clearPromoCode(updateStorePromoCodeState: Boolean) {
        // Removes a reference discount and then a promo discount. Both paths read the rows with
        // requireNotNull or !!, so they throw before the rows exist.
        clearReferenceDiscount()

        promoCode = ""
        findUiDiscountCode()?.promoCode = ""
        findUiDiscountCode()?.discountType = null
        findUiDiscountCode()?.discount = null
        // The total goes back to the pre-discount value when a discount is applied, and oldPrice
        // is cleared.
        findUiExpense().oldPrice?.let { oldPrice ->
            findUiExpense().totalPrice = oldPrice
        }
        findUiExpense().oldPrice = null

        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(requireNotNull(orderSummaryItems.value))
        orderSummaryStore.updateBottomSheetData(getSummaryBottomSheetData())
        // false keeps the entered code in the store, as deleteShoppingCartItem does when it
        // reapplies the code after a removal.
        if (updateStorePromoCodeState) {
            orderSummaryStore.updatePromoCodeData(null)
        }
    }

    private fun clearReferenceDiscount() {
        // Resets the reference data to an empty code with a zero percent; a null holder stays
        // null.
        val updated = orderSummaryItems.value?.map { item ->
            when (item) {
                is UiDiscountCode -> item.copy(
                    refCodeData = item.refCodeData?.copy(
                        refCode = "",
                        referenceDiscountPercent = 0.0,
                    ),
                )

                is UiExpense -> {
                    // Restores the price from before the discount
                    item.oldPrice?.let { oldPrice ->
                        item.copy(oldPrice, null)
                    } ?: item
                }

                else -> item
            }
        }
        // requireNotNull throws IllegalArgumentException if there are no rows.
        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(requireNotNull(updated))
        orderSummaryStore.updateBottomSheetData(getSummaryBottomSheetData())
    }

    fun removeAddition(additionId: Long, orderDietId: Long?) {
        // Removes the addition from the matching diet row and from the matching cart item in
        // place, without posting a new list. The cart lookup uses first, so it throws when no cart
        // item has that orderDietId.
        val additions = findUiOrderInfo().find { it.orderDietId == orderDietId }
            ?.additionList
            ?.filter { it.additionId != additionId }
        orderSummaryItems.value
            ?.filterIsInstance<UiOrderInfo>()
            ?.firstOrNull { it.orderDietId == orderDietId }
            ?.apply {
                this.additionList = additions.orEmpty()
            }
        shoppingCartData.first { it.orderDietId == orderDietId }
            .also { cartDietData ->
                shoppingCartData.first { it.orderDietId == orderDietId }
                    .apply {
                        this.additions = cartDietData.additions.filter { it.id != additionId }
                    }
            }
    }

    fun onAddNewDietClicked(orderDietId: Long?) {
        viewModelScope.launch {
            addNewDietForOrder(orderDietId, this@OrderSummaryViewModel)
        }
    }

    internal fun getPreviousDishSelection(
        previousShoppingCartItem: ShoppingCartData?,
    ): DishSelection? {
        // A null previous item gives no selection.
        if (previousShoppingCartItem == null) return null
        val entries = mutableListOf<DishSelectionEntry>()

        // Selections are grouped by day, meal and meal index, then by dish schedule, and the group
        // size becomes the quantity. Example: two picks of the same dish for the same meal on one
        // day give one entry with quantity 2. The !! requires every selection to have a
        // dishScheduleId.
        previousShoppingCartItem.selectedMeals
            .groupBy { Triple(it.date, it.mealId, it.mealIndex) }
            .forEach { (key, mealSelections) ->
                val (date, mealId, mealIndex) = key
                mealSelections.groupBy { it.dishScheduleId }
                    .forEach { (dishScheduleId, dishSelections) ->
                        entries.add(
                            DishSelectionEntry(
                                mealId = mealId,
                                mealDishId = dishScheduleId!!,
                                quantity = dishSelections.size,
                                dayOfWeek = date,
                                mealIndex = mealIndex,
                            ),
                        )
                    }
            }

        return DishSelection(dishSelectionEntries = entries)
    }

    fun validateSendOrder(): Boolean {
        // An empty cart blocks sending.
        return shoppingCartData.isNotEmpty()
    }

    fun areDietOwnersSelected(): Boolean {
        // True when every diet row has an owner, and also when there are no diet rows.
        return findUiOrderInfo().all { it.dietOwner != null }
    }

    fun validateAdditions(): Pair<Boolean, List<String>?> {
        // Stops at the first cart item that has additions with multiplier zero and returns only
        // that item's addition names.
        for (item in shoppingCartData) {
            val wrongAdditions = item.additions.filter { addition -> addition.multiplier == 0 }
            if (wrongAdditions.isNotEmpty()) {
                return false to wrongAdditions.map { it.name }
            }
        }
        return true to null
    }

    fun editCustomScheduleAddition(
        dayAndMultiplierList: Pair<Long, List<DayAndMultiplier>>,
        orderDietId: Long?,
    ) {
        viewModelScope.launch {
            // The coroutine is launched so the suspending applyCustomScheduleAddition can run from
            // a plain UI callback.
            applyCustomScheduleAddition(dayAndMultiplierList, this@OrderSummaryViewModel, orderDietId)
        }
    }

    fun payByPointsCheckedChanged(item: UiPayByLoyaltyPoints, isChecked: Boolean) {
        // Does nothing before the rows exist. The delegates manager returns the updated list,
        // which replaces the current one.
        orderSummaryItems.value?.let { items ->
            orderSummaryItems.value =
                loyaltyDelegatesManager.payByPointsCheckedChanged(items, item, isChecked)
        }
    }

    fun onDietOwnerSelected(orderDietId: Long?, dietOwner: UiDietOwner?) {
        // Changing an owner triggers a full reprice: base total, both discounts and delivery cost,
        // followed by a loyalty refresh.
        viewModelScope.launch {
            updateUiOrderInfoWithDietOwner(orderDietId, dietOwner)
            countTotalPrice()
            calculateUserDiscountValue()
            calculateUserDiscountAmountValue()
            calculateDeliveryCostValue()
            orderSummaryItems.value = loyaltyDelegatesManager.invalidate(orderSummaryItems.value!!)
        }
    }

    private fun updateUiOrderInfoWithDietOwner(orderDietId: Long?, dietOwner: UiDietOwner?) {
        // Null arguments change nothing. The cart item is updated first, then the matching row is
        // copied with the new owner and a null name.
        if (orderDietId == null || dietOwner == null) return
        updateShoppingCartDataWithDietOwner(orderDietId, dietOwner)
        val orderInfoItems = orderSummaryItems.value ?: return

        orderSummaryItems.value = orderInfoItems.map { item ->
            if (item is UiOrderInfo && item.orderDietId == orderDietId) {
                item.copy(dietOwner = dietOwner, name = null)
            } else item
        }
    }

    private fun updateShoppingCartDataWithDietOwner(
        orderDietId: Long?,
        dietOwner: UiDietOwner?,
    ) {
        // first throws NoSuchElementException when no cart item has this orderDietId.
        shoppingCartData.first { it.orderDietId == orderDietId }.dietOwner = dietOwner
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the provider's resources along with the ViewModel.
        orderSummaryProvider.dispose()
    }

    internal fun getDietConfigurationFragmentArgs(orderDietId: Long?) =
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
     * False when any cart item has zero days.
     */
    fun validateOrderPeriods() = shoppingCartData.none { it.numberOfDays == 0L }

    fun validateEmail(): Boolean {
        // Guests always pass. Logged-in users pass when the email row is absent or hidden.
        if (!hasSession) return true
        val items = orderSummaryItems.value ?: return false
        val uiEmailAddressComponent =
            items.filterIsInstance<UiEmailAddress>().firstOrNull()
                ?: return true

        if (!uiEmailAddressComponent.isVisible) return true

        val email = uiEmailAddressComponent.email

        // A visible but empty field marks the row with the Required error and fails.
        if (email.isNullOrEmpty()) {
            orderSummaryItems.value = items.map { item ->
                if (item is UiEmailAddress) {
                    item.copy(error = EmailInputError.Required)
                } else {
                    item
                }
            }
            return false
        }

        if (!email.matches(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"))) {
            orderSummaryItems.value = items.map { item ->
                if (item is UiEmailAddress) {
                    item.copy(error = EmailInputError.InvalidInput)
                } else {
                    item
                }
            }
            return false
        }

        return true
    }

    fun onDepositItemClicked(changedDepositItem: UiRefundableDeposit) {

        // ORDER changes the deposit with the same id in the order deposits row. DIET changes it
        // only inside the diet row with the same orderDietId and itemId. A null type changes no
        // row, but the sums and cart ids below are still refreshed.
        when (changedDepositItem.depositType) {
            DepositType.ORDER -> orderSummaryItems.value?.map { item ->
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
                // With no rows, the method returns before the sums are refreshed.
                orderSummaryItems.value = it
            } ?: return

            DepositType.DIET -> orderSummaryItems.value?.map { item ->
                if (item is UiOrderInfo) {
                    var orderInfo = item
                    if (orderInfo.orderDietId == changedDepositItem.orderDietId
                        && orderInfo.itemId == changedDepositItem.dietItemId) {
                        val dietItemDeposits = orderInfo.dietRefundableDeposits.map { dietItemDeposit ->
                            if (dietItemDeposit.refundableDepositId == changedDepositItem.refundableDepositId) {
                                dietItemDeposit.copy(isSelected = changedDepositItem.isSelected)
                            } else {
                                dietItemDeposit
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

            null -> {}
        }

        // After any selection change: deposit sums on UiExpense, then the cart's id lists, then a
        // loyalty refresh of the posted list.
        updateDepositsPrices()
        updateShoppingCartCheckedDepositIds()
        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(
            orderSummaryItems.value ?: return
        )
    }

    fun onOnlinePaymentSpinnerItemSelected(paymentOption: UiOnlinePaymentOption) {
        // Exactly one option ends up selected, the one whose paymentMethodId matches; with no
        // match none is selected.
        val newList = orderSummaryItems.value?.map { item ->
            if (item is UiOnlinePaymentOptions) {
                item.copy(
                    stripePaymentCards = item.stripePaymentCards.map {
                        it.copy(isSelected = it.paymentMethodId == paymentOption.paymentMethodId)
                    }
                )
            } else {
                item
            }
        } ?: return
        // Data class equality avoids posting a list that has not changed.
        if (orderSummaryItems.value != newList) orderSummaryItems.value = newList
    }

    private fun updateDepositsPrices() {
        // Replaces the expense row with a copy carrying fresh deposit sums. Later lookups find the
        // new object, and its other fields, totalPrice included, are carried over by copy.
        orderSummaryItems.value = orderSummaryItems.value?.map { item ->
            if (item is UiExpense) {
                item.copy(
                    refundableOrderDepositsPrice = getRefundableOrderDepositsPrice(),
                    refundableDietsDepositsPrice = getRefundableDietsDepositsPrice()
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
        // When either argument set is missing from the store, that set is left unchanged.
        val fragmentArgs = orderStore.uiState.value.orderSummaryFragmentArgs
        val dietArgs = orderStore.uiState.value.chooseADietFragmentArgs

        // Both argument sets receive the cart filtered from the order summary arguments
        val updatedShoppingCart = fragmentArgs?.shoppingCart
            ?.filter { it.orderDietId != dietOrderId }
            .orEmpty()

        val updatedFragmentArgs = fragmentArgs?.copy(shoppingCart = updatedShoppingCart)

        val updatedDietArgs = dietArgs?.copy(shoppingCart = updatedShoppingCart)

        updatedFragmentArgs?.let { orderStore.updateOrderSummaryFragmentArgs(it) }
        updatedDietArgs?.let { orderStore.updateChooseADietFragmentArgs(it) }
    }

    ///////////////////////////////////////////////////////////////////////////
    // base funcs
    ///////////////////////////////////////////////////////////////////////////

    private fun navigateToDietListIfCartIsEmpty() {
        viewModelScope.launch {
            // Launched separately, so the event is queued after the rest of the deletion has run
            // synchronously.
            if (shoppingCartData.isEmpty()) {
                eventChannel.send(OrderSummaryEvent.NavigateToOrderFragment)
            }
        }
    }

    private fun logRemoveFromCartItem(orderDietId: Long) {
        // Returns without logging when no cart item has this orderDietId.
        val cartItem = shoppingCartData.find { it.orderDietId == orderDietId } ?: return
        val products = mutableListOf<Bundle>()
        Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_BRAND, appPreferences.companyStorage.companyName)
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "diet")
            // Example id: dietId 12, variant 34, caloric variant 56 give "DIET_12_34_56".
            putString(
                FirebaseAnalytics.Param.ITEM_ID, "DIET_%d_%d_%d".format(
                    cartItem.dietId,
                    cartItem.dietVariantId,
                    cartItem.dietCaloricVariantId
                )
            )
            putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                "%s · %s · %s · %s · %d".format(
                    cartItem.dietName,
                    cartItem.dietVariantName,
                    cartItem.caloriesDisplayName,
                    cartItem.orderPeriodName ?: "",
                    cartItem.numberOfDays
                )
            )
            // The order-period pricing model logs one unit at the diet price; the other models log
            // the per-day price with the number of days as quantity.
            if (cartItem.pricingModel == PricingModel.ORDER_PERIOD_PRICE) {
                putDouble(FirebaseAnalytics.Param.PRICE, cartItem.dietPrice.toDouble())
                putLong(FirebaseAnalytics.Param.QUANTITY, 1)
            } else {
                putDouble(FirebaseAnalytics.Param.PRICE, cartItem.priceInRange.toDouble())
                putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.numberOfDays)
            }
        }.let { products.add(it) }

        var productsValue = 0.0

        // Additions are rebuilt as UiAddition so the shared price and quantity helpers can be
        // used.
        cartItem.additions.map { uiAddition ->
            UiAddition(
                uiAddition.id,
                uiAddition.name,
                uiAddition.additionType,
                uiAddition.price,
                // Length of the custom schedule, or the whole order period when it is empty
                uiAddition.customScheduleSelectedDays.map { it.multiplier > 0 }
                    .size
                    .toLong()
                    .takeIf { it > 0 } ?: cartItem.numberOfDays,
                uiAddition.multiplier,
                uiAddition.smallImage,
                uiAddition.id,
            )
        }.forEach {
            // The logged value is the sum of the addition prices plus the item's discountPrice.
            productsValue += it.countUiAdditionPrice(it.days)

            Bundle().apply {
                putString(
                    FirebaseAnalytics.Param.ITEM_BRAND,
                    appPreferences.companyStorage.companyName
                )
                putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "addition")
                putString(FirebaseAnalytics.Param.ITEM_ID, "ADDITION_%d".format(it.additionId))
                putString(FirebaseAnalytics.Param.ITEM_NAME, it.name)
                putDouble(FirebaseAnalytics.Param.PRICE, it.price.toDouble())
                putInt(FirebaseAnalytics.Param.QUANTITY, it.countAdditionQuantity(it.days))
            }.let { products.add(it) }
        }

        productsValue += cartItem.discountPrice.toDouble()

        googleAnalyticsEventsHelper.logRemoveFromCartEvent(products, value = productsValue)
    }

    private fun updateShoppingCartCheckedDepositIds() {
        // Writes the rows' deposit selections back into the mutable cart items, so requests and
        // the store carry them. Diet rows are matched by itemId and orderDietId. The single
        // order-level selection is copied into every cart item.
        val orderSummaryItems = orderSummaryItems.value ?: return
        val uiOrderInfoItems = orderSummaryItems.filterIsInstance<UiOrderInfo>()
        val orderDepositsItems = orderSummaryItems.filterIsInstance<UiOrderDeposits>()
            .firstOrNull()?.orderDepositsItems

        shoppingCartData.forEach { item ->
            uiOrderInfoItems
                .firstOrNull { it.itemId == item.itemId && it.orderDietId == item.orderDietId }
                ?.let { uiOrderInfo ->
                    item.selectedDietRefundableDepositsIds =
                        uiOrderInfo.dietRefundableDeposits
                            .filter { it.isSelected }
                            .map { it.refundableDepositId }
                }
            orderDepositsItems?.let {
                item.selectedOrderRefundableDepositsIds =
                    it.filter { it.isSelected }.map { it.refundableDepositId }
            }
        }
    }

    private fun updateStripePaymentCards(uiOnlineCards: List<UiOnlinePaymentOption>) {
        // Two generic options, pay and save the card, and one-time payment, are offered only if
        // the company enables them. Each gets a random id so the spinner can tell it apart from
        // saved cards.
        val paymentOptions =
            appPreferences.companyStorage.paymentOptions
                ?: emptyList()
        val onlinePaymentMultipleCards = UiOnlinePaymentOption(
            paymentMethodName = PaymentCardOption.PAY_BY_CARD_AND_SAVE_DETAILS.paymentType.toRString(),
            paymentMethodId = RandomGenerator.generateRandomLong(LENGTH_LONG_RANDOM_GENERATOR)
                .toString(),
            isSelected = true,
            paymentOption = OnlinePaymentOption.MULTIPLE_CARD_PAYMENT,
            chargeRequired = false,
        ).takeIf { paymentOptions.contains(it.paymentOption) }
        val onlinePaymentOneTime = UiOnlinePaymentOption(
            paymentMethodName = PaymentCardOption.ONE_TIME_PAYMENT.paymentType.toRString(),
            paymentMethodId = RandomGenerator.generateRandomLong(LENGTH_LONG_RANDOM_GENERATOR)
                .toString(),
            isSelected = false,
            paymentOption = OnlinePaymentOption.ONE_TIME_PAYMENT,
            chargeRequired = false,
        ).takeIf { paymentOptions.contains(it.paymentOption) }
        // Without saved cards, the pay-and-save option starts selected when it is offered. Saved
        // cards come before the generic options.
        var onlinePaymentCards = listOfNotNull(onlinePaymentMultipleCards, onlinePaymentOneTime)
        if (uiOnlineCards.isNotEmpty()) {
            // The first saved card stays selected
            val selectedCard = uiOnlineCards.first()
            onlinePaymentCards =
                (uiOnlineCards + onlinePaymentCards)
                    .map { uiOnlinePaymentOption ->
                        uiOnlinePaymentOption.copy(
                            isSelected = uiOnlinePaymentOption.paymentMethodId == selectedCard.paymentMethodId
                        )
                    }
        }

        // Stored in uiState; createItems copies it into the online options row.
        _uiState.update { it.copy(stripePaymentCards = onlinePaymentCards) }
    }

    fun sendPageViewOrderCheckoutEvent() {
        // No event is sent while the Facebook SDK is not initialized.
        if (FacebookSdk.isInitialized().not()) return
        facebookEventsHelper.sendPageViewEvent(EventPageType.ORDER_CHECKOUT)
    }

    fun logOrderCheckoutEvents() {
        // Logs the page view and the view content event for the checkout page with Google
        // Analytics.
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.ORDER_CHECKOUT)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.ORDER_CHECKOUT)
    }

    private fun logInitiateCheckoutEvent(orderData: OrderData) {
        // Also skipped while the Facebook SDK is not initialized.
        if (FacebookSdk.isInitialized().not()) return
        val currencyCode = appPreferences.companyStorage.currencyCode
        // One item per diet, with its day count and diet price.
        val fbInitiateCheckoutInventoryDiets = orderData.diets.map { dietData ->
            FbOrderItem(
                dietData.generateFbEventDietId(),
                dietData.generateFbEventDietName(),
                dietData.numberOfDays.toInt(),
                dietData.dietPrice.toDouble()
            )
        }
        val additions = orderData.diets.map { diet ->
            diet.additions.map {
                UiAddition(
                    it.additionId,
                    it.name,
                    it.type,
                    it.price,
                    diet.numberOfDays,
                    it.multiplier,
                    it.smallImage,
                    it.additionId,
                )
            }
        }.flatten()
        // Totals of multipliers and days per addition across all diets
        val additionsDaysAndMultipliers = additions
            .groupBy(
                keySelector = { it.additionId },
                valueTransform = { it },
            )
            .map {
                AdditionDaysAndMultiplier(
                    id = it.key,
                    multiplier = it.value.sumOf { addition -> addition.multiplier },
                    numberOfDays = it.value.sumOf { addition -> addition.days },
                )
            }

        val fbInitiateCheckoutInventoryAdditions = mutableListOf<FbOrderItem>()
        additionsDaysAndMultipliers.forEach {
            // Name, type, price and multiplier come from the first addition with that id. Only the
            // days are summed. Example: a DIET addition at 3.00 in two diets of 5 and 10 days is
            // logged as 15 days, 45.00.
            val addition = additions.find { uiAddition ->
                uiAddition.additionId == it.id
            }

            if (addition != null) {
                fbInitiateCheckoutInventoryAdditions.add(
                    FbOrderItem(
                        addition.generateFbEventAdditionId(),
                        addition.name,
                        it.multiplier,
                        addition.countUiAdditionPrice(it.numberOfDays),
                    )
                )
            }
        }

        val productsData =
            gson.toJson(
                fbInitiateCheckoutInventoryDiets
                    .plus(fbInitiateCheckoutInventoryAdditions)
            )
        // The event value is the sum of all item prices, rounded to two places.
        val totalValue = fbInitiateCheckoutInventoryDiets
            .plus(fbInitiateCheckoutInventoryAdditions)
            .sumOf { it.price }
            .toBigDecimal()
            .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)

        Bundle().apply {
            putString("fb_currency", currencyCode)
            putString(FB_INITIATE_CHECKOUT_ITEMS, productsData)
        }.also {
            facebookEventsHelper.sendEvent(
                "fb_mobile_initiated_checkout",
                EventPageType.ORDER_CHECKOUT,
                it,
                totalValue
            )
        }
    }

    /**
     * Read from the store on each access, so it reflects updates such as those made by
     * deleteDietFromStore.
     */
    val orderSummaryFragmentArgs: OrderSummaryFragmentArgs? get() =
        orderStore.uiState.value.orderSummaryFragmentArgs

    private fun logBeginCheckoutEvent(orderData: OrderData) {
        // Same item scheme as logRemoveFromCartItem, built from the OrderData that is about to be
        // sent.
        val itemsList = mutableListOf<Bundle>()
        orderData.diets.forEach {
            val simpleDietBundle = Bundle()
            simpleDietBundle.putString("item_brand", appPreferences.companyStorage.companyName)
            simpleDietBundle.putString("item_category", "diet")
            simpleDietBundle.putString("item_id", String.format("DIET_%d_%d_%d", it.dietId, it.dietVariantId, it.dietCaloricVariantId))
            simpleDietBundle.putString(
                "item_name",
                String.format(
                    "%s · %s · %s · %s · %d",
                    it.dietName,
                    it.dietVariantName,
                    it.caloriesDisplayName,
                    it.orderPeriodName.orEmpty(),
                    it.numberOfDays
                )
            )
            if (it.pricingModel != PricingModel.ORDER_PERIOD_PRICE) {
                simpleDietBundle.putDouble("price", it.priceInRange.toDouble())
                simpleDietBundle.putLong("quantity", it.numberOfDays.toLong())
            } else {
                simpleDietBundle.putDouble("price", it.dietPrice.toDouble())
                simpleDietBundle.putLong("quantity", 1L)
            }
            itemsList.add(simpleDietBundle)
        }

        val uiAdditions = orderData.diets.map { diet ->
            return@map diet.additions.map {
                UiAddition(
                    it.additionId,
                    it.name,
                    it.type,
                    it.price,
                    diet.numberOfDays,
                    it.multiplier,
                    it.smallImage,
                    it.additionId
                )
            }
        }.flatten()

        // Additions with the same id are merged: their multipliers and days are summed up
        uiAdditions.groupBy { it.additionId }.map { (additionId, additionsWithId) ->
            AdditionDaysAndMultiplier(
                id = additionId,
                multiplier = additionsWithId.sumOf { it.multiplier },
                numberOfDays = additionsWithId.sumOf { it.days }
            )
        }.map { addition ->
            return@map uiAdditions.firstOrNull { it.additionId == addition.id }
                ?.let { Pair(it, addition) }
        }.filterNotNull().onEach {
            val simpleAdditionBundle = Bundle()
            simpleAdditionBundle.putString("item_brand", appPreferences.companyStorage.companyName)
            simpleAdditionBundle.putString("item_category", "addition")
            simpleAdditionBundle.putString("item_id", String.format("ADDITION_%d", it.first.additionId))
            simpleAdditionBundle.putString("item_name", it.first.name)
            simpleAdditionBundle.putDouble("price", it.first.price.toDouble())
            simpleAdditionBundle.putInt(
                "quantity",
                it.first.countAdditionQuantity(it.second.numberOfDays)
            )
            itemsList.add(simpleAdditionBundle)
        }.sumOf {
            it.first.countUiAdditionPrice(it.second.numberOfDays)
        }.let { allAdditionsPrice ->
            val productsPrice = shoppingCartData.sumOf {
                it.discountPrice.toDouble()
            }
            googleAnalyticsEventsHelper.logBeginCheckoutEvent(
                itemsList,
                allAdditionsPrice + productsPrice
            )
        }
    }

    private fun UiAddition.countUiAdditionPrice(numberOfDays: Long): Double {
        // Price of one addition for a given day count. Example at price 2.50: DIET for 4 days
        // gives 10.00; DIET_MULTIPLE for 4 days with multiplier 3 gives 30.00; CUSTOM_SCHEDULE and
        // ORDER with multiplier 3 give 7.50.
        return when (this.type) {
            AdditionType.DIET -> {
                this.price.multiply(numberOfDays.toBigDecimal())
                    .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)
            }

            AdditionType.DIET_MULTIPLE -> {
                this.price.multiply(numberOfDays.toBigDecimal())
                    .multiply(this.multiplier.toBigDecimal())
                    .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)
            }

            AdditionType.CUSTOM_SCHEDULE, AdditionType.ORDER -> {
                this.price.multiply(this.multiplier.toBigDecimal())
                    .setScale(DEFAULT_PRICE_SCALE, RoundingMode.HALF_UP)
            }
        }.toDouble()
    }

    private fun UiAddition.countAdditionQuantity(numberOfDays: Long): Int {
        // Quantity to log. Example: DIET for 4 days gives 4; DIET_MULTIPLE with multiplier 3 gives
        // 12; the others give the multiplier.
        return when (this.type) {
            AdditionType.DIET -> {
                numberOfDays.toInt()
            }

            AdditionType.DIET_MULTIPLE -> {
                this.multiplier * numberOfDays.toInt()
            }

            AdditionType.CUSTOM_SCHEDULE, AdditionType.ORDER -> {
                this.multiplier
            }
        }
    }

    fun onSelectDeliveryDaysClicked(orderDietId: Long?) {
        viewModelScope.launch {
            // The arguments are stored before the navigation event is sent, so the target screen
            // finds them when it opens.
            val dietConfigurationFragmentArgs = getDietConfigurationFragmentArgs(orderDietId) ?: return@launch
            orderStore.updateDietConfigurationFragmentArgs(dietConfigurationFragmentArgs)
            eventChannel.send(OrderSummaryEvent.NavigateToDietConfigurationFragment)
        }
    }

    fun onEditAdditionsClicked(orderDietId: Long) {
        viewModelScope.launch {
            // Missing summary args cancel the navigation.
            val orderSummaryFragmentArgs = orderSummaryFragmentArgs ?: return@launch
            // Built from the stored summary arguments, including their cart, not from the local
            // shoppingCartData.
            val chooseAdditionsFragmentArg = ChooseAdditionsFragmentArgs(
                additions = orderSummaryFragmentArgs.additions,
                selectedDaysAsString = orderSummaryFragmentArgs.selectedDaysAsString,
                orderDietId = orderDietId,
                testOrder = orderSummaryFragmentArgs.testOrder,
                isEditAdditions = true,
                path = OrderPath.EDIT_ADDITIONS,
                selectedDeliveryAddressData = orderSummaryFragmentArgs.selectedDeliveryAddressData,
                shoppingCart = orderSummaryFragmentArgs.shoppingCart,
                deliveryMethod = orderSummaryFragmentArgs.deliveryMethod,
                pickupPoint = orderSummaryFragmentArgs.pickupPoint
            )
            orderStore.updateChooseAdditionsFragmentArgs(chooseAdditionsFragmentArg)
            eventChannel.send(OrderSummaryEvent.NavigateToChooseAdditions)
        }
    }

    fun onEditCustomScheduleAdditionClicked(additionId: Long, orderDietId: Long?) {
        viewModelScope.launch {
            val orderSummaryFragmentArgs = orderSummaryFragmentArgs ?: return@launch
            // first throws when the addition id is not among the stored arguments' additions.
            // Every selected day is reset to multiplier zero for the details screen.
            val addition = orderSummaryFragmentArgs.additions.first { it.id == additionId }.copy(
                daysAndMultipliers = orderSummaryFragmentArgs.selectedDaysAsString.map { date ->
                    DayAndMultiplier(
                        date,
                        0
                    )
                }
            )
            val chooseAdditionsDetailsFragmentArgs = ChooseAdditionsDetailsFragmentArgs(
                uiAddition = addition,
                screenType = ChooseAdditionsDetailsScreenType.EDIT,
                orderDietId = orderDietId
            )
            eventChannel.send(
                OrderSummaryEvent.NavigateToChooseAdditionsDetailsFragment(
                    chooseAdditionsDetailsFragmentArgs
                )
            )
        }
    }

    fun editDeliveryAddress(userAddressId: Long?, pickupPointId: Long?) {
        viewModelScope.launch {
            val orderSummaryFragmentArgs =
                orderStore.uiState.value.orderSummaryFragmentArgs
            // Existing details are passed on only for guests, whose contact data lives on the
            // address or pickup point; logged-in users pass null.
            val selectedAddress = orderSummaryFragmentArgs?.selectedDeliveryAddressData
                .takeIf { !hasSession && deliveryMethod == DeliveryMethod.DELIVERY }

            val selectedPickupPoint = orderSummaryFragmentArgs?.pickupPoint
                ?.userData
                .takeIf { !hasSession && deliveryMethod == DeliveryMethod.PICKUP }

            orderStore.updateChooseADeliveryAddressArgs(
                ChooseADeliveryAddressArgs(
                    preSelectedUserAddressId = userAddressId,
                    preSelectedPickupPointId = pickupPointId,
                    source = DeliveryMethodNavigationSource.ORDER_SUMMARY,
                    deliveryCost = null,
                    selectedAddress = selectedAddress,
                    selectedPickupPoint = selectedPickupPoint,
                    orderSummaryFragmentArgs = orderSummaryFragmentArgs,
                    uiCart = null,
                )
            )
            eventChannel.send(OrderSummaryEvent.NavigateToChooseDeliveryAddress)
        }
    }

    fun pickupPointNameClicked(pickupPoint: UiSelectedPickupPoint) {
        viewModelScope.launch {
            pickupPointNameClickedInternal(pickupPoint, this@OrderSummaryViewModel)
        }
    }

    fun onInvoiceCheckboxClicked() {
        val orderSummaryItems = orderSummaryItems.value ?: return
        // The new flag is written to uiState and to the visible address or pickup row. Turning it
        // on appends an empty invoice row if none exists; turning it off removes every invoice
        // row.
        val newInvoiceSelected = !_uiState.value.invoiceSelected
        _uiState.update { it.copy(invoiceSelected = newInvoiceSelected) }
        val updatedItems =
            orderSummaryItems
                .map { item ->
                    when {
                        item is UiSelectedDeliveryAddress && deliveryMethod == DeliveryMethod.DELIVERY ->
                            item.copy(invoiceSelected = newInvoiceSelected)

                        item is UiSelectedPickupPoint && deliveryMethod == DeliveryMethod.PICKUP ->
                            item.copy(invoiceSelected = newInvoiceSelected)

                        else -> item
                    }
                }
                .toMutableList()

        if (newInvoiceSelected) {
            if (updatedItems.none { it is UiInvoiceData }) {
                updatedItems.add(UiInvoiceData.empty())
            }
            this.orderSummaryItems.value = updatedItems
        } else {
            this.orderSummaryItems.value = updatedItems.filter { it !is UiInvoiceData }
        }
    }

    fun onCopyInvoiceDataClicked() {
        viewModelScope.launch {
            // Returns without change when the arguments or the address or pickup point are
            // missing.
            val invoiceData = when (deliveryMethod) {
                DeliveryMethod.DELIVERY -> {
                    val orderSummaryFragmentArgs = orderSummaryFragmentArgs ?: return@launch
                    val selectedDeliveryAddress = orderSummaryFragmentArgs.selectedDeliveryAddressData
                        ?: return@launch
                    // Example: street "Main", building "12", apartment "5" give "Main 12 / 5". A
                    // blank apartment leaves out the " / " part.
                    UiInvoiceData(
                        companyName = selectedDeliveryAddress.userData?.companyName ?: "",
                        nipNumber = selectedDeliveryAddress.userData?.nipNumber ?: "",
                        city = selectedDeliveryAddress.city,
                        postCode = selectedDeliveryAddress.postcode,
                        address = selectedDeliveryAddress.street + " " +
                                selectedDeliveryAddress.buildingNumber +
                                (if (selectedDeliveryAddress.apartmentNumber.isNotBlank()) {
                                    " / ${selectedDeliveryAddress.apartmentNumber}"
                                } else {
                                    ""
                                }),
                        id = 0L
                    )
                }

                DeliveryMethod.PICKUP -> {
                    val orderSummaryFragmentArgs = orderSummaryFragmentArgs ?: return@launch
                    val pickupPoint = orderSummaryFragmentArgs.pickupPoint
                        ?: return@launch
                    // A pickup point supplies only company name and NIP; the address fields are
                    // left empty.
                    UiInvoiceData(
                        companyName = pickupPoint.userData?.companyName ?: "",
                        nipNumber = pickupPoint.userData?.nipNumber ?: "",
                        city = "",
                        postCode = "",
                        address = "",
                        id = 0L
                    )
                }
            }

            // update orderSummaryItems with the new invoiceData
            orderSummaryItems.value?.map { item ->
                when (item) {
                    is UiInvoiceData -> invoiceData
                    else -> item
                }
            }?.let { updatedItems ->
                orderSummaryItems.value = updatedItems
            }

            // The event is sent even when there was no invoice row to replace.
            eventChannel.send(OrderSummaryEvent.PopulateInvoiceData(invoiceData))
        }
    }

    fun validateInvoiceFormField(type: UiInvoiceDataInputType, field: TextInputLayout): Int? {
        // Returns a string resource id for the error, or null when the field is valid.
        val inputText = field.getInputText()
        return when (type) {
            // For Poland the NIP must pass NipValidator. For other countries it only has to be
            // non-blank and at most 50 characters long.
            UiInvoiceDataInputType.NIP_NUMBER -> when (countryCode) {
                "pl" -> when {
                    NipValidator.isNipValid(inputText).not() -> R.string.globalerrorsincorrectNip
                    else -> null
                }

                else -> when {
                    inputText.isBlank() || inputText.length > 50 -> R.string.globalerrorsincorrectNip
                    else -> null
                }
            }

            else -> when {
                // Every other invoice field only has to be non-blank.
                inputText.isBlank() -> R.string.globalerrorsinputRequired
                else -> null
            }
        }
    }

    fun updateInvoiceFormField(inputType: UiInvoiceDataInputType, inputText: String) {
        // Copies the typed text into the matching field of each invoice row.
        val orderSummaryItems = orderSummaryItems.value ?: return
        this.orderSummaryItems.value = orderSummaryItems.map { item ->
            when (item) {
                is UiInvoiceData -> when (inputType) {
                    UiInvoiceDataInputType.COMPANY_NAME -> item.copy(companyName = inputText)
                    UiInvoiceDataInputType.NIP_NUMBER -> item.copy(nipNumber = inputText)
                    UiInvoiceDataInputType.CITY -> item.copy(city = inputText)
                    UiInvoiceDataInputType.POST_CODE -> item.copy(postCode = inputText)
                    UiInvoiceDataInputType.ADDRESS -> item.copy(address = inputText)
                }

                else -> item
            }
        }
    }

    fun onLoyaltyProgramRegulationsClicked() {
        viewModelScope.launch {
            val companyDocuments = appPreferences.companyStorage.documents
            // An absent regulations document gives an empty string. When UrlHelper returns null,
            // nothing is sent.
            val url =
                companyDocuments.firstOrNull { it.code == DocumentType.LOYALTY_PROGRAM }?.document
                    ?: ""
            val urlInfo = UrlHelper.getUrlInfo(url) ?: return@launch
            eventChannel.send(OrderSummaryEvent.NavigateToLoyaltyProgramRegulations(url, urlInfo))
        }
    }

    fun onCreateAccountCheckboxClicked() {
        // Does nothing before the rows exist. The account checkbox is toggled, followed by a
        // loyalty refresh.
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
        // The row is matched by both id and name. A required agreement that ends up unselected
        // gets the required error; otherwise the error is cleared.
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

        // Posts only when something changed.
        if (this.orderSummaryItems.value!! != newState) {
            this.orderSummaryItems.value = newState.let { loyaltyDelegatesManager.invalidate(it) }
        }
    }

    fun onEmailInputTextChanged(emailAddress: String) {
        this.orderSummaryItems.value ?: return

        // Typing clears any earlier email error.
        this.orderSummaryItems.value = this.orderSummaryItems.value!!
            .map { uiOrderSummaryItem ->
                if (uiOrderSummaryItem is UiEmailAddress) {
                    uiOrderSummaryItem.copy(email = emailAddress, error = null)
                } else {
                    uiOrderSummaryItem
                }
            }
    }

    fun onSendOrderLayoutClicked() {
        viewModelScope.launch {
            orderSummaryStore.updateBottomSheetData(
                getSummaryBottomSheetData()
            )
            // The store is updated first, so the data is in place before the event goes out.
            eventChannel.send(OrderSummaryEvent.ShowSummaryBottomSheet)
        }
    }

    private fun getSummaryBottomSheetData(): UiSummaryBottomSheetData {
        // Assembles the totals for the confirmation bottom sheet from the current rows; missing
        // rows count as zero or null.
        val expense = orderSummaryItems.value
            ?.filterIsInstance<UiExpense>()
            ?.firstOrNull()
        val refundableOrderDepositsPrice = expense?.refundableOrderDepositsPrice ?: BigDecimal.ZERO
        val refundableDietsDepositsPrice = expense?.refundableDietsDepositsPrice ?: BigDecimal.ZERO
        val depositPriceSum = refundableOrderDepositsPrice.add(refundableDietsDepositsPrice)
        val payByPoints = orderSummaryItems.value
            ?.filterIsInstance<UiPayByLoyaltyPoints>()
            ?.firstOrNull()
        val isPayByPointsChecked = payByPoints?.isPayByPointsChecked == true

        // totalDiscountWithDepositsPrice sums the cart totals, additions and exclusions, and
        // contains no deposits. orderTotalPrice with points checked is the points-free price minus
        // the points value, floored at zero, plus deposits; otherwise it is the expense total plus
        // deposits. Example: 150.00 minus points worth 200.00 gives 0, plus 30.00 of deposits
        // gives 30.00.
        return UiSummaryBottomSheetData(
            totalDiscountWithDepositsPrice = shoppingCartData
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

    /**
     * Exposes the value fixed at construction.
     */
    fun hasSession(): Boolean = hasSession

    fun validateInvoiceData(): Boolean {
        // The invoice flag is read from the visible address or pickup row.
        val invoiceSelected = when (deliveryMethod) {
            DeliveryMethod.DELIVERY -> orderSummaryItems.value?.filterIsInstance<UiSelectedDeliveryAddress>()?.firstOrNull()?.invoiceSelected
            DeliveryMethod.PICKUP -> orderSummaryItems.value?.filterIsInstance<UiSelectedPickupPoint>()?.firstOrNull()?.invoiceSelected
        }
        // Invoice data only needs to be complete when an invoice was requested
        if (invoiceSelected != true) return true

        // When an invoice is requested, every field of the first invoice row must be non-blank. A
        // missing row fails.
        return (orderSummaryItems.value?.filterIsInstance<UiInvoiceData>()?.firstOrNull())
            ?.run {
                !companyName.isNullOrBlank() && !nipNumber.isNullOrBlank() && !city.isNullOrBlank() &&
                    !postCode.isNullOrBlank() && !address.isNullOrBlank()
            } ?: false
    }

    fun onPasswordChanged(repeatPasswordSection: Boolean, password: String) {
        // The first argument picks which field of the account row receives the text.
        this.orderSummaryItems.value ?: return

        this.orderSummaryItems.value = this.orderSummaryItems.value!!
            .map { uiOrderSummaryItem ->
                if (uiOrderSummaryItem is UiUserAccount) {
                    if (repeatPasswordSection) {
                        uiOrderSummaryItem.copy(repeatPassword = password)
                    } else {
                        uiOrderSummaryItem.copy(password = password)
                    }
                } else {
                    uiOrderSummaryItem
                }
            }
    }

    fun isCreateAccountSelected(): Boolean =
        (orderSummaryItems.value?.firstOrNull { it is UiUserAccount } as? UiUserAccount)?.createAccountCheckboxSelected == true

    fun validateAgreements(): Boolean {
        // Logged-in users pass. Guests fail when any required agreement is unselected; the rows
        // are then marked, with required unselected ones getting the required error and all others
        // cleared.
        if (hasSession) return true
        val items = orderSummaryItems.value
        // A required agreement that is not selected blocks the order
        val missingRequired = items?.filterIsInstance<ConsentItem.UiAgreement>()
            ?.filter { it.required }
            ?.any { !(it.isSelected ?: false) } == true
        if (!missingRequired) return true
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
        // Logged-in users and guests not creating an account return false without a network call.
        if (hasSession || !isCreateAccountSelected()) return false
        // The email comes from the address or pickup row, depending on the delivery method.
        val email = when (deliveryMethod) {
            DeliveryMethod.DELIVERY -> getSelectedAddress()?.userData?.email
            DeliveryMethod.PICKUP -> getSelectedPickupPoint()?.userData?.email
        } ?: return true
        // The answer is the negation of the provider's availability check.
        return !orderSummaryProvider.isUserLoginAvailable(email)
    }

    fun isLoyaltyProgramEnabled(): Boolean = loyaltyProgramEnabled

    fun onAlaCarteTabLayoutRightButtonClicked(uiOrderInfo: UiOrderInfo) {
        // Moves the row's ala carte tab to the next tab by position. A row with no selected tab
        // counts as being on the first tab.
        viewModelScope.launch {
            val items = orderSummaryItems.value ?: return@launch
            orderSummaryItems.value = items.map {
                if (it is UiOrderInfo &&
                    it.itemId == uiOrderInfo.itemId &&
                    it.orderDietId == uiOrderInfo.orderDietId
                ) {
                    val alaCarteTabs = it.alaCarteSelectedMeals.map { it.tabData }
                        .plus(it.alaCarteSelectedAdditions.map { it.tabData })
                        .toSet().sortedBy { tab -> tab.position }
                    val nextIndex = alaCarteTabs.indexOf(it.alaCarteSelectedTab ?: alaCarteTabs.first()).inc()
                    // Already on the last tab: leave the items unchanged
                    if (nextIndex > alaCarteTabs.lastIndex) return@launch
                    return@map it.copy(
                        alaCarteSelectedTab = alaCarteTabs[nextIndex]
                    )
                }
                return@map it
            }
        }
    }

    fun onAlaCarteTabLayoutLeftButtonClicked(uiOrderInfo: UiOrderInfo) {
        // Mirrors the right-button handler and moves to the previous tab by position.
        viewModelScope.launch {
            val items = orderSummaryItems.value ?: return@launch
            orderSummaryItems.value = items.map {
                if (it is UiOrderInfo &&
                    it.itemId == uiOrderInfo.itemId &&
                    it.orderDietId == uiOrderInfo.orderDietId
                ) {
                    val alaCarteTabs = it.alaCarteSelectedMeals.map { it.tabData }
                        .plus(it.alaCarteSelectedAdditions.map { it.tabData })
                        .toSet().sortedBy { tab -> tab.position }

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
        // Posts only when the matching row is not already on this tab.
        viewModelScope.launch {
            val items = orderSummaryItems.value ?: return@launch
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
            orderSummaryItems.value = items.map {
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

    fun setProgressBarVisibility(isVisible: Boolean) {
        // Only this flag in uiState is changed.
        _uiState.update { it.copy(isProgressBarVisible = isVisible) }
    }

    fun formatCurrency(number: BigDecimal): String =
        number.formatCurrency(currencyCode, locale)

    // A promo code is only resolved when there are order items to apply it to; otherwise it is cleared.
    fun handlePromoCode(promoCode: String? = null) {
        // An explicit argument wins over the code saved in the store.
        val currentPromoCode = promoCode ?: orderSummaryStore.storeState.value.enteredCode
        val items = orderSummaryItems.value?.filterIsInstance<UiOrderInfo>().orEmpty()

        if (currentPromoCode.isBlank() || items.isEmpty()) {
            clearPromoCode(updateStorePromoCodeState = true)
            return
        }

        if (!currentPromoCode.isBlank()) {
            promoCodeFetched = false
            // Logged-in users validate the code as a promo code; guests try it as a reference code
            // first.
            resolvePromoCode(currentPromoCode)
        }
    }

    fun handlePromoCodeError() {
        // Removes the discount but puts the typed code back into the field and the store, so the
        // user can correct it.
        val enteredCode = orderSummaryItems.value?.filterIsInstance<UiDiscountCode>()?.firstOrNull()?.promoCode.orEmpty()
        clearPromoCode(updateStorePromoCodeState = true)
        if (enteredCode.isNotBlank()) {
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

    /**
     * Totals per addition id, used when the same addition appears in several diets for the
     * checkout events.
     */
    data class AdditionDaysAndMultiplier(
        val id: Long,
        val multiplier: Int,
        val numberOfDays: Long
    )

    // Events sent to the screen and the immutable state that describes the order summary.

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
     * One-off signals for the screen, sent through eventChannel; each is consumed once by whoever
     * collects eventsFlow.
     */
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

        /**
         * Carries the successful guest order result to the confirmation screen.
         */
        data class NavigateToConfirmationFragment(val orderResult: UiOrderResult) : OrderSummaryEvent()

        object NavigateToDietConfigurationFragment : OrderSummaryEvent()

        data class NavigateToLoyaltyProgramRegulations(
            val htmlContent: String,
            val isPdf: Boolean
        ) : OrderSummaryEvent()

        object NavigateToOrderFragment : OrderSummaryEvent()

        data class NavigateToPickupPointDetails(val args: UiPickupPoint) : OrderSummaryEvent()

        data class PopulateInvoiceData(val data: UiInvoiceData) : OrderSummaryEvent()
        data object NavigateToSelectDeliveryMeals : OrderSummaryEvent()
        data object ShowSummaryBottomSheet : OrderSummaryEvent()
        data class SetRootLayoutVisibility(val isVisible: Boolean) : OrderSummaryEvent()
        data class ShowAddedLoyaltyPointsToast(val addedLoyaltyPoints: Int) : OrderSummaryEvent()
    }
}
