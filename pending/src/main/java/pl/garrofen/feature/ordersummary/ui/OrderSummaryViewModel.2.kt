package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import pl.garrofen.base.ui.string.toRString
import pl.garrofen.feature.common.userprofile.network.model.DepositPaymentState
import pl.garrofen.feature.ordersummary.OrderSummaryFeature
import pl.garrofen.feature.ordersummary.network.model.DepositType
import pl.garrofen.feature.ordersummary.network.model.MandatoryDepositType
import pl.garrofen.feature.ordersummary.network.model.OnlinePaymentOperator
import pl.garrofen.feature.ordersummary.ui.model.OnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeposits
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit
import pl.garrofen.feature.sharedpreferences.AppPreferences

class OrderSummaryViewModel(
    private val orderSummaryProvider: OrderSummaryProvider,
    private val appPreferences: AppPreferences,
    private val orderSummaryFeature: OrderSummaryFeature
) : ViewModel() {

    /**
     * This is read once when the ViewModel is built. A later session change does not affect which
     * mandatory field is used.
     */
    private val hasSession: Boolean = appPreferences.userProfile.hasSession

    private val _uiState = MutableStateFlow(UiOrderSummaryState())
    /**
     * A buffered channel lets send() return while the buffer has room. It suspends only once the
     * buffer is full.
     */
    private val eventChannel: Channel<OrderSummaryEvent> = Channel(Channel.BUFFERED)
    private val orderSummaryItems: MutableLiveData<List<UiOrderSummaryItem>> =
        MutableLiveData()

    private fun checkDepositsFromArgs() {
        // Nothing happens until summary items have been set.
        val list = orderSummaryItems.value ?: return
        // we are mapping list of UiOrderSummaryItem which has deposits selected as optional and fill the list with information from shopping cart data
        val itemsList = list.map { item ->
            when (item) {
                is UiOrderInfo -> {
                    // Only the cart entry with the same itemId and orderDietId is used. With no
                    // match, the deposit is left as it is.
                    val itemDietData = shoppingCartData.firstOrNull {
                        it.itemId == item.itemId && it.orderDietId == item.orderDietId
                    }

                    item.copy(dietRefundableDeposits = item.dietRefundableDeposits.map { deposit ->

                        itemDietData?.let {
                            val currentUserMandatoryForDeposit =
                                if (hasSession) deposit.mandatoryForExistingCustomers
                                else deposit.mandatoryForNewCustomers

                            // Cart selections are applied only to deposits that are optional for
                            // the current user. An empty selection list keeps each deposit's own
                            // isSelected.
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
                        // Order deposit selections come only from the first cart entry. This only
                        // turns isSelected on and never clears it. An empty cart leaves every
                        // deposit unchanged.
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
            orderSummaryItems.value = orderItemList
        }
    }

    private suspend fun getRefundableDepositsList() {
        setProgressBarVisibility(true)
        // The progress bar is hidden on both the error and the success branch.
        when (val result = orderSummaryProvider.getRefundableDepositsList()) {
            is RefundableDepositsListResult.Error -> {
                eventChannel.send(OrderSummaryEvent.MakeError(exception = result.exception))
                setProgressBarVisibility(false)
            }

            is RefundableDepositsListResult.Success -> {
                val refundableDepositsList = result.data

                val orderDeposits = refundableDepositsList.filter { deposit ->
                    deposit.depositType == DepositType.ORDER
                }
                val dietDeposits = refundableDepositsList.filter { deposit ->
                    deposit.depositType == DepositType.DIET
                }

                // Order deposits are checked by id only. Diet deposits are first expanded per cart
                // diet and then checked with the paid counter.
                _uiState.update {
                    it.copy(
                        orderRefundableDeposits = checkOrderMandatoryConditionallyDeposits(
                            orderRefundableDeposits = orderDeposits
                        ),
                        dietRefundableDeposits = checkDietMandatoryConditionallyDeposits(
                            dietRefundableDeposits = assignDietDataToEachDeposit(dietDeposits)
                        ),
                        dietDepositsList = dietDeposits
                    )
                }
                setProgressBarVisibility(false)
            }
        }
    }

    private suspend fun setupStripePaymentCards() {
        // Saved cards are loaded only when the company's operator is Stripe. Otherwise the
        // progress bar is never shown.
        if (appPreferences.companyStorage.paymentOperator != OnlinePaymentOperator.STRIPE) return

        setProgressBarVisibility(true)
        when (val result = orderSummaryProvider.getStripePaymentCards()) {
            is StripePaymentCardsResult.Error -> {
                eventChannel.send(OrderSummaryEvent.MakeError(exception = result.exception))
                setProgressBarVisibility(false)
            }

            is StripePaymentCardsResult.Success -> {
                updateStripePaymentCards(
                    buildList {
                        // Each saved card becomes an available, unselected option whose value is
                        // its payment method id. No card is selected up front.
                        result.data.onEach { card ->
                            add(
                                UiOnlinePaymentOption(
                                    title = card.paymentCard.toRString(),
                                    value = card.paymentMethodId,
                                    isSelected = false,
                                    type = OnlinePaymentOption.MULTIPLE_CARD_PAYMENT,
                                    isAvailable = true
                                )
                            )

                        }
                    }
                )
                setProgressBarVisibility(false)
            }
        }
    }

    /**
     * This builds one copy of every diet deposit for each cart diet, grouped by diet. With 2 diets
     * and 3 deposits it makes 6 entries: diet 1's three, then diet 2's three. With an empty cart
     * it returns an empty list.
     */
    private fun assignDietDataToEachDeposit(dietRefundableDeposits: List<UiRefundableDeposit>): List<UiRefundableDeposit> {
        return buildList {
            shoppingCartData.onEach { uiDiet ->
                dietRefundableDeposits.onEach { uiRefundableDeposit ->
                    add(
                        uiRefundableDeposit.copy(
                            itemId = uiDiet.itemId,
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
        // A null deposit list from the profile counts as no paid deposits, so every conditionally
        // mandatory deposit becomes mandatory.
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

        // This is the total number of paid diet entries across all deposit ids, not a count per
        // id. It goes down by one for each entry made optional.
        var selectedDepositsCount = selectedDeposits.size

        // The list is walked from the end, so the paid count is used up by the last matching
        // entries. With three entries for one deposit id and one paid deposit, the last entry
        // becomes optional and the first two stay mandatory. The second reversed() puts the
        // original order back.
        return dietRefundableDeposits.reversed().map { deposit ->
            val mandatoryDeposit = if (hasSession) deposit.mandatoryForExistingCustomers
            else deposit.mandatoryForNewCustomers
            if (mandatoryDeposit == MandatoryDepositType.MANDATORY_CONDITIONALLY) {
                val selectedDeposit =
                    selectedDeposits.firstOrNull { it.refundableDepositId == deposit.refundableDepositId }
                if (selectedDeposit != null) {
                    val isDeposit2PaidAndUserBoughtDeposit1 = selectedDepositsCount > 0

                    if (isDeposit2PaidAndUserBoughtDeposit1) {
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
                    // A conditionally mandatory deposit with no matching paid one is forced to
                    // mandatory and selected.
                    deposit.copy(
                        mandatoryForNewCustomers = MandatoryDepositType.MANDATORY,
                        mandatoryForExistingCustomers = MandatoryDepositType.MANDATORY,
                        isSelected = true
                    )
                }
            } else {
                // OPTIONAL and MANDATORY deposits pass through unchanged.
                deposit
            }
        }.reversed()
    }

    // This method checks the "mandatoryForExistingCustomers" (with session) or "mandatoryForNewCustomers" property of each deposit
    // If the above property is MANDATORY_CONDITIONALLY we check if the user has already paid for that deposit
    // If the deposit is already paid we make it "optional", otherwise "mandatory"
    private fun checkOrderMandatoryConditionallyDeposits(orderRefundableDeposits: List<UiRefundableDeposit>): List<UiRefundableDeposit> =
        run {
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

            orderRefundableDeposits.map {
                val mandatoryDeposit = if (hasSession) it.mandatoryForExistingCustomers
                else it.mandatoryForNewCustomers
                if (mandatoryDeposit == MandatoryDepositType.MANDATORY_CONDITIONALLY) {
                    val selectedDeposit =
                        selectedDeposits.firstOrNull { selectedDeposit ->
                            selectedDeposit.refundableDepositId == it.refundableDepositId
                        }
                    // Order deposits are matched per id with no counter. Any paid match makes the
                    // deposit optional and unselected.
                    if (selectedDeposit != null) {
                        it.copy(
                            mandatoryForNewCustomers = MandatoryDepositType.OPTIONAL,
                            mandatoryForExistingCustomers = MandatoryDepositType.OPTIONAL,
                            isSelected = false,
                            isOptionalDepositVisible = orderSummaryFeature.isOptionalDepositVisible()
                        )
                    } else {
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
}
