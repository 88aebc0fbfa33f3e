package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.math.BigDecimal
import kotlinx.coroutines.flow.MutableStateFlow
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.OrderStore
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.ordersummary.network.mapper.OrderSummaryNoAccountRequestMapper
import pl.garrofen.feature.ordersummary.ui.model.OnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceData
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOptions
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeliveryCost
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiPaymentMethod
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.ordersummary.ui.model.UiUserAccount

class OrderSummaryViewModel(
    internal val orderStore: OrderStore,
    private val orderSummaryNoAccountRequestMapper: OrderSummaryNoAccountRequestMapper,
) : ViewModel() {

    internal lateinit var deliveryMethod: DeliveryMethod

    private val _uiState = MutableStateFlow(UiOrderSummaryState())

    private val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>()

    lateinit var shoppingCartData: List<ShoppingCartData>

    private var testOrder: Boolean = false

    private var promoCode: String = ""

    /**
     * Builds the order request for a user without an account from the current summary
     * items and cart data, then sends it.
     */
    private fun createNoAccountSendOrderRequest() {
        // Nothing is sent until the summary items are loaded.
        val ui = orderSummaryItems.value ?: return
        val currentState = orderStore.uiState.value
        val orderSummaryFragmentArgs = currentState.orderSummaryFragmentArgs
        val expense = ui.filterIsInstance<UiExpense>().firstOrNull()
        // Deposits count only when the diets deposit price is present; if it is null the whole
        // value falls back to zero, even with an order deposit price set.
        val refundableDepositsValue =
            expense
                ?.refundableDietsDepositsPrice
                ?.add(expense.refundableOrderDepositsPrice)
                ?: BigDecimal.ZERO
        val paymentMethods = ui.filterIsInstance<UiPaymentMethod>()
        val discountCode = ui.filterIsInstance<UiDiscountCode>().firstOrNull()
        val refCodeData = discountCode?.refCodeData
        // A referral code counts only when it is non-blank and its percent is above zero; a null
        // percent is treated as zero.
        val referenceCodeUsed =
            refCodeData?.refCode?.isNotBlank() == true &&
                (refCodeData.referenceDiscountPercent ?: 0.0) > 0.0
        // Payment flags are matched by fixed item ids; a missing item yields false.
        val transferPayment = paymentMethods.firstOrNull { it.itemId == 0L }?.isChecked == true
        val togetherPayment = paymentMethods.firstOrNull { it.itemId == 1L }?.isChecked == true
        val purchaserPayment = paymentMethods.firstOrNull { it.itemId == 2L }?.isChecked == true
        val userAccount = ui.filterIsInstance<UiUserAccount>().firstOrNull()
        val createAccount = userAccount?.createAccountCheckboxSelected == true
        val selectedDeliveryAddressData = orderSummaryFragmentArgs?.selectedDeliveryAddressData
        val pickupData =
            ui.filterIsInstance<UiSelectedPickupPoint>().firstOrNull()
        val deliveryMethodData = deliveryMethod
        val refundableTotalPrice = expense?.totalPrice?.add(refundableDepositsValue)
        // A valid referral code drops the old (crossed-out) price
        val refundableOldPrice =
            expense?.oldPrice?.add(refundableDepositsValue).takeUnless { referenceCodeUsed }
        // Contact details come from the delivery address or from the pickup point, depending on
        // the method; deliveryMethod and shoppingCartData must be set before this runs.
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
        val diet = shoppingCartData.map { it.stringCalendarDays }.flatten()
        // Days are compared as strings, so begin and end follow string order; an empty cart gives
        // empty strings.
        val orderBegin = diet.minOrNull() ?: ""
        val orderEnd = diet.maxOrNull() ?: ""
        val needInvoice = _uiState.value.invoiceSelected
        val invoiceData =
            ui.filterIsInstance<UiInvoiceData>().firstOrNull().takeIf { needInvoice }
        // Counts each calendar day once across all diets, e.g. days {1,2,3} and {2,3,4} give 4.
        val restrictedDays = diet.distinct().size
        // An empty promo code is sent as null.
        val discountCodeValue = promoCode.takeIf { it.isNotEmpty() }
        // Carries the current total, and only when an old price exists.
        val oldPrice = expense?.oldPrice?.let { expense.totalPrice }

        val refundableDepositsIds = getOrderRefundableCheckedDepositsIds()

        // Sum of cart diet totals, additions, delivery, exclusions and deposits, e.g. 100 + 10 +
        // 15 + 5 + 20 = 150. first() throws if no delivery cost item exists, so one must be
        // present.
        val orderDietsPrice = BigDecimal.ZERO.add(
            shoppingCartData.fold(BigDecimal.ZERO) { acc, it -> acc.add(it.totalPrice) }
        )
            .add(countAdditionPrice())
            .add(findUiOrderDeliveryCost().first().totalDeliveryCost)
            .add(countExclusionsPrice(findUiOrderInfo()))
            .add(refundableDepositsValue)

        val orderAgreements = ui.filterIsInstance<ConsentItem.UiAgreement>()

        // Owners are deduplicated by name, so null owners collapse into a single null entry, which
        // filterNotNull drops before sending.
        val orderDietOwnerList = shoppingCartData
            .map { it.dietOwner }
            .distinctBy { it?.name }

        val isAllPaidWithPromoCode = isAllPaidWithPromoCode()

        val deliveryCost =
            ui.filterIsInstance<UiOrderDeliveryCost>().firstOrNull()?.totalDeliveryCost
                ?: BigDecimal.ZERO

        val orderDietList = mapShoppingCartDataToOrderDietList(shoppingCartData)

        val onlinePaymentOptions = ui.filterIsInstance<UiOnlinePaymentOptions>().firstOrNull()

        // Falls back to one-time payment when there are no card options or none is selected.
        val paymentOption: OnlinePaymentOption = onlinePaymentOptions?.stripePaymentCards
            ?.let { it.firstOrNull { it.isSelected }?.paymentOption }
            ?: OnlinePaymentOption.ONE_TIME_PAYMENT

        val password = userAccount?.password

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

        sendNoSessionOrder(
            sendOrderRequestBody,
            isAllPaidWithPromoCode,
            deliveryCost,
            orderDietList,
            password,
        )
    }
}
