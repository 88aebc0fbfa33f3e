package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.math.BigDecimal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pl.garrofen.R
import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.company.model.UserAccountCreationPolicy
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.ordersummary.OrderSummaryFeature
import pl.garrofen.feature.ordersummary.network.model.OnlinePaymentOperator
import pl.garrofen.feature.ordersummary.ui.model.UiAddAnotherDiet
import pl.garrofen.feature.ordersummary.ui.model.UiBottomInfo
import pl.garrofen.feature.ordersummary.ui.model.UiButtonNext
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiEmailAddress
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceData
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOptions
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeliveryCost
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeposits
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiPaymentMethod
import pl.garrofen.feature.ordersummary.ui.model.UiRefCodeData
import pl.garrofen.feature.ordersummary.ui.model.UiUserAccount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscountAmount
import pl.garrofen.feature.sharedpreferences.AppPreferences

/**
 * Builds the order summary list. Rebuilds reuse items the user already filled in from
 * orderSummaryItems, so entered data survives a refresh.
 */
class OrderSummaryViewModel(
    private val appPreferences: AppPreferences,
    private val loyaltyDelegatesManager: LoyaltyDelegatesManager,
    private val orderSummaryFeature: OrderSummaryFeature
) : ViewModel() {

    /**
     * This must be set before createItems runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deliveryMethod: DeliveryMethod
    /**
     * Both flags are read once, when the view model is created, so later preference changes are
     * not seen here.
     */
    private val hasSession = appPreferences.hasSession
    private val invoiceFormAvailable = appPreferences.companyStorage.invoiceFormAvailable

    private val _uiState = MutableStateFlow(UiOrderSummaryState())
    val uiState: StateFlow<UiOrderSummaryState> = _uiState

    private val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>(mutableListOf())
    private var promoCode = appPreferences.orderPromoCode ?: ""

    private fun createItems(): List<UiOrderSummaryItem> {
        val companyStorage = appPreferences.companyStorage
        // The id is null when no pickup point or address is selected yet. No delivery area then
        // matches, and no payment method is offered.
        val deliveryAreaId = when (deliveryMethod) {
            DeliveryMethod.PICKUP -> _uiState.value.pickupPoint?.deliveryAreaId
            DeliveryMethod.DELIVERY -> _uiState.value.selectedDeliveryAddressData?.deliveryAreaId
        }

        val deliveryArea = appPreferences.companyStorage.deliveryAreas.firstOrNull { deliveryArea ->
            deliveryAreaId?.let { deliveryArea.deliveryAreaId == it } ?: false
        }

        return mutableListOf<UiOrderSummaryItem>().apply {

            // The discount rows are added only when a value is present.
            getUserDiscount()?.let { value ->
                add(
                    UiUserDiscount(
                        value,
                        BigDecimal.ZERO,
                        0L
                    )
                )
            }
            getUserDiscountAmount()?.let { value ->
                add(
                    UiUserDiscountAmount(
                        value,
                        0L
                    )
                )
            }

            add(
                UiOrderDeliveryCost(
                    BigDecimal.ZERO,
                    0L
                )
            )

            val uiExpense =
                UiExpense(
                    totalExpense = BigDecimal.ZERO,
                    totalExpenseWithoutDiscount = BigDecimal(0),
                    loyaltyPointsUsed = BigDecimal(0),
                    itemId = 0L
                )
            add(uiExpense)

            // The delegate may return null, for example when there is no loyalty row to show.
            val uiLoyaltyPoints =
                loyaltyDelegatesManager.createLoyaltyPointsDelegate(9875L, BigDecimal.ZERO, 0, 0)
            uiLoyaltyPoints?.let(::add)

            companyStorage.companyInfo.infoOrderSummary?.let { informations ->
                if (informations.isNotEmpty()) {
                    add(
                        UiBottomInfo(
                            informations,
                            true,
                            0L
                        )
                    )
                }
            }

            add(
                UiAddAnotherDiet(
                    0L,
                    true,
                    orderSummaryFeature.addAnotherDietFMButtonVisible()
                )
            )

            // On the first build, fresh deposits come from the state. Later builds keep the
            // previous deposits only if the first one has a visible item; otherwise no deposit row
            // is shown.
            if (orderSummaryItems.value.isNullOrEmpty()) {
                add(
                    UiOrderDeposits(
                        _uiState.value.checkedMandatoryOrderRefundableDeposits,
                        0L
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

            val itemUiSelectedAddress = if (deliveryMethod == DeliveryMethod.DELIVERY) {
                getSelectedAddress()
            } else {
                getSelectedPickupPoint()
            }
            itemUiSelectedAddress?.let { add(it) }

            // Logged-in users follow the customer-app flag. Guests see the form only when
            // showPromoCodeForm is explicitly true, so null hides it.
            val showDiscountForm = if (hasSession) {
                companyStorage.customerAppPromoCodeFormAvailable
            } else {
                companyStorage.showPromoCodeForm == true
            }

            // Only guests get referral code data.
            val refCodeData = if (!hasSession) {
                UiRefCodeData(0L, "", 0.0)
            } else {
                null
            }

            add(
                UiDiscountCode(
                    itemId = 0L,
                    initDiscountCodeValue = promoCode,
                    discountFormVisible = showDiscountForm,
                    refCodeData = refCodeData
                )
            )

            loyaltyDelegatesManager.createPayByLoyaltyPointsDelegate(uiExpense, null)?.let(::add)

            // The earlier invoice item is reused so typed invoice details are kept. It is shown
            // only while an invoice is selected and the company allows the form.
            val previousInvoiceItem = orderSummaryItems.value?.filterIsInstance<UiInvoiceData>()?.firstOrNull()
            if (_uiState.value.invoiceSelected && invoiceFormAvailable) {
                add(previousInvoiceItem ?: UiInvoiceData.empty())
            }

            // Ids 0, 1 and 2 follow the online, cash and wire-transfer flags, always in that
            // order.
            val uiPaymentMethods = mutableListOf<UiPaymentMethod>().also { list ->
                if (deliveryArea?.onlinePaymentsAvailable == true) {
                    list.add(UiPaymentMethod(false, true, 0L))
                }
                if (deliveryArea?.cashAvailable == true) {
                    list.add(UiPaymentMethod(false, true, 1L))
                }
                if (deliveryArea?.wireTransferAvailable == true) {
                    list.add(UiPaymentMethod(false, true, 2L))
                }
            }

            if (!orderSummaryItems.value.isNullOrEmpty()) {
                val filteredItems = findUiPaymentMethod()
                val itemUiPaymentMethodsIds = filteredItems.map { it.itemId }
                val uiPaymentMethodsIds = uiPaymentMethods.map { it.itemId }

                // Previous items, including their selection, are kept only when the id sequence is
                // identical, order included. For example, [0, 2] against [0, 1, 2] falls back to
                // fresh, unselected items.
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
                            645645L
                        )
                    )
                }
            }

            add(
                UiButtonNext(0L, true)
            )

            // Everything below, including the guest account and agreements, is added only if at
            // least one payment method exists. On a first build or a changed method set, the first
            // method becomes selected.
            filterIsInstance<UiPaymentMethod>().firstOrNull()?.let { uiPaymentMethod ->
                val uiPaymentMethodIndex = indexOf(uiPaymentMethod)
                val filteredItemUiPaymentMethodsIds = findUiPaymentMethod().map { it.itemId }
                val uiPaymentMethodsIds = filterIsInstance<UiPaymentMethod>().map { it.itemId }
                if (orderSummaryItems.value.isNullOrEmpty() || filteredItemUiPaymentMethodsIds != uiPaymentMethodsIds) {
                    set(
                        uiPaymentMethodIndex,
                        uiPaymentMethod.copy(isSelected = true)
                    )

                    val paymentOperator = companyStorage.paymentOperator

                    // This email row is inserted right after the first method. It applies only to
                    // a logged-in user with a blank profile email, when that method is id 0 and
                    // the operator is one of these.
                    if (hasSession &&
                        uiPaymentMethod.itemId == 0L &&
                        appPreferences.userProfile.email.isBlank() &&
                        (
                            paymentOperator == OnlinePaymentOperator.BLUE_MEDIA ||
                                paymentOperator == OnlinePaymentOperator.KEVIN ||
                                paymentOperator == OnlinePaymentOperator.PAYMENNT ||
                                paymentOperator == OnlinePaymentOperator.PAYMOB
                            )
                    ) {
                        add(uiPaymentMethodIndex + 1, UiEmailAddress(email = null, isValid = true, itemId = 0L))
                    }

                    // This is inserted at the same index after the email, so Stripe options end up
                    // above the email row.
                    if (paymentOperator == OnlinePaymentOperator.STRIPE) {
                        val stripePaymentCards = _uiState.value.stripePaymentCards
                        add(
                            uiPaymentMethodIndex + 1,
                            UiOnlinePaymentOptions(stripePaymentCards, true, 0L)
                        )
                    }
                } else {
                    // Payment methods are unchanged, so the previously entered payment details are kept
                    val onlinePaymentOptions = findUiOnlinePaymentOptions()?.firstOrNull()
                    // The email is re-added first and the options second, at the same index, so
                    // the options precede the email as in a fresh build.
                    val emailAddress = findUiEmailAddress()?.firstOrNull()
                    emailAddress?.let {
                        add(uiPaymentMethodIndex + 1, it)
                    }
                    onlinePaymentOptions?.let {
                        add(uiPaymentMethodIndex + 1, it)
                    }
                }

                if (!hasSession) {
                    orderSummaryItems.value?.filterIsInstance<UiUserAccount>()?.firstOrNull()?.let { uiUserAccount ->
                        add(uiUserAccount)
                    } ?: run {
                        // A null policy gives not required and unchecked. OPTIONAL gives required
                        // and unchecked. SELECTED gives required and checked. Any other policy
                        // gives not required and checked.
                        val (required, checked) = when (companyStorage.userAccountCreationPolicy) {
                            null -> Pair(false, false)
                            UserAccountCreationPolicy.OPTIONAL -> Pair(true, false)
                            UserAccountCreationPolicy.SELECTED -> Pair(true, true)
                            else -> Pair(false, true)
                        }
                        add(
                            UiUserAccount(
                                points = companyStorage.loyaltyProgram.createAccountPoints ?: 0,
                                required = required,
                                description = RString.res(R.string.passwordpasswordDescription),
                                password = "",
                                repeatPassword = "",
                                passwordPolicyAccepted = checked,
                                itemId = 0L
                            )
                        )
                    }
                }

                val agreements = companyStorage.agreements

                // Agreements are only for guests. Earlier consent items are reused when present so
                // given answers persist; otherwise the company's agreements are shown.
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

    /**
     * This sums the prices of the selected deposits, counting a null price as zero. For example,
     * 10.00 plus null gives 10.00. With no deposits item, the result is zero.
     */
    private fun getRefundableOrderDepositsPrice(): BigDecimal {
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
}
