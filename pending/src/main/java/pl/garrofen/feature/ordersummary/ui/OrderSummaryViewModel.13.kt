package pl.garrofen.feature.ordersummary.ui

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import java.math.RoundingMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import pl.garrofen.base.ui.string.toRString
import pl.garrofen.feature.choosecaloric.network.model.PricingModel
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.ordersummary.ui.model.OnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.OrderData
import pl.garrofen.feature.ordersummary.ui.model.PaymentCardOption
import pl.garrofen.feature.ordersummary.ui.model.UiAddition
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeposits
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.facebookevents.FacebookEventsHelper
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.facebookevents.model.FbOrderItem
import pl.garrofen.utils.generator.RandomGenerator
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

class OrderSummaryViewModel(
    private val appPreferences: AppPreferences,
    private val facebookEventsHelper: FacebookEventsHelper,
    private val gson: Gson,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
) : ViewModel() {

    private val _uiState = MutableStateFlow(UiOrderSummaryState())

    private val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>()

    /**
     * Must be assigned before logRemoveFromCartItem or updateShoppingCartCheckedDepositIds runs,
     * or those calls throw UninitializedPropertyAccessException.
     */
    lateinit var shoppingCartData: List<ShoppingCartData>

    private fun logRemoveFromCartItem(orderDietId: Long) {
        // Returns without logging when no cart item has this orderDietId; the local shadows the
        // property from here on.
        val shoppingCartData = shoppingCartData.find { it.orderDietId == orderDietId } ?: return
        val products = mutableListOf<Bundle>()
        Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_BRAND, appPreferences.companyStorage.companyName)
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "diet")
            putString(
                FirebaseAnalytics.Param.ITEM_ID, "DIET_%d_%d_%d".format(
                    shoppingCartData.dietId,
                    shoppingCartData.dietVariantId,
                    shoppingCartData.dietCaloricVariantId
                )
            )
            putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                "%s · %s · %s · %s · %d".format(
                    shoppingCartData.dietName,
                    shoppingCartData.dietVariantName,
                    shoppingCartData.caloriesDisplayName,
                    shoppingCartData.orderPeriodName ?: "",
                    shoppingCartData.numberOfDays
                )
            )
            // Under ORDER_PERIOD_PRICE the diet is reported as one unit at dietPrice; otherwise it
            // is reported as numberOfDays units at priceInRange.
            if (shoppingCartData.pricingModel == PricingModel.ORDER_PERIOD_PRICE) {
                putDouble(FirebaseAnalytics.Param.PRICE, shoppingCartData.dietPrice.toDouble())
                putLong(FirebaseAnalytics.Param.QUANTITY, 1)
            } else {
                putDouble(FirebaseAnalytics.Param.PRICE, shoppingCartData.priceInRange.toDouble())
                putLong(FirebaseAnalytics.Param.QUANTITY, shoppingCartData.numberOfDays)
            }
        }.let { products.add(it) }

        // The event value adds up each addition priced over its days, then discountPrice;
        // dietPrice and priceInRange do not enter it.
        var productsValue = 0.0

        shoppingCartData.additions.map { uiAddition ->
            UiAddition(
                uiAddition.id,
                uiAddition.name,
                uiAddition.additionType,
                uiAddition.price,
                // Length of the custom schedule, or the whole order period when it is empty
                uiAddition.customScheduleSelectedDays.map { it.multiplier > 0 }
                    .size
                    .toLong()
                    .takeIf { it > 0 } ?: shoppingCartData.numberOfDays,
                uiAddition.multiplier,
                uiAddition.smallImage,
                uiAddition.id,
            )
        }.forEach {
            productsValue += countUiAdditionPrice(it, it.days)

            Bundle().apply {
                putString(
                    FirebaseAnalytics.Param.ITEM_BRAND,
                    appPreferences.companyStorage.companyName
                )
                putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "addition")
                putString(FirebaseAnalytics.Param.ITEM_ID, "ADDITION_%d".format(it.additionId))
                putString(FirebaseAnalytics.Param.ITEM_NAME, it.name)
                putDouble(FirebaseAnalytics.Param.PRICE, it.price.toDouble())
                putInt(FirebaseAnalytics.Param.QUANTITY, countAdditionQuantity(it, it.days))
            }.let { products.add(it) }
        }

        productsValue += shoppingCartData.discountPrice.toDouble()

        googleAnalyticsEventsHelper.logRemoveFromCartEvent(products, value = productsValue)
    }

    private fun updateShoppingCartCheckedDepositIds() {
        // Does nothing until the summary list has been loaded.
        val orderSummaryItems = orderSummaryItems.value ?: return
        val uiOrderInfoItems = orderSummaryItems.filterIsInstance<UiOrderInfo>()
        val orderDepositsItems = orderSummaryItems.filterIsInstance<UiOrderDeposits>()
            .firstOrNull()?.orderDepositsItems

        // Diet deposits are overwritten only when a UiOrderInfo matches both itemId and
        // orderDietId; an unmatched item keeps its earlier selection.
        shoppingCartData.forEach { item ->
            uiOrderInfoItems
                .firstOrNull { it.itemId == item.itemId && it.orderDietId == item.orderDietId }
                ?.let { uiOrderInfo ->
                    item.selectedDietRefundableDepositsIds =
                        uiOrderInfo.dietRefundableDeposits
                            .filter { it.isSelected }
                            .map { it.refundableDepositId }
                }
            // Order-level deposits come from the first UiOrderDeposits entry and go to every cart
            // item; with no such entry they stay unchanged.
            orderDepositsItems?.let {
                item.selectedOrderRefundableDepositsIds =
                    it.filter { it.isSelected }.map { it.refundableDepositId }
            }
        }
    }

    private fun updateStripePaymentCards(uiOnlineCards: List<UiOnlinePaymentOption>) {
        // A null option list is treated as empty, so neither built-in option is offered.
        val paymentOptions =
            appPreferences.companyStorage.paymentOptions
                ?: emptyList()
        // Each built-in option gets a random paymentMethodId because selection below is decided by
        // comparing these ids.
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
        var onlinePaymentCards = listOfNotNull(onlinePaymentMultipleCards, onlinePaymentOneTime)
        // With no saved cards the card-and-save option keeps its default selection; with saved
        // cards they are listed first.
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

        _uiState.update { it.copy(paymentCards = onlinePaymentCards) }
    }

    fun sendPageViewOrderCheckoutEvent() {
        // Skips the event while the Facebook SDK is not initialized.
        if (FacebookSdk.isInitialized().not()) return
        facebookEventsHelper.sendPageViewEvent(EventPageType.ORDER_CHECKOUT)
    }

    fun logOrderCheckoutEvents() {
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.ORDER_CHECKOUT)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.ORDER_CHECKOUT)
    }

    private fun logInitiateCheckoutEvent(orderData: OrderData) {
        // No initiate-checkout event is sent while the Facebook SDK is not initialized.
        if (FacebookSdk.isInitialized().not()) return
        val currencyCode = appPreferences.companyStorage.currencyCode
        val fbInitiateCheckoutInventoryDiets = orderData.diets.map { dietData ->
            FbOrderItem(
                dietData.generateFbEventDietId(),
                dietData.generateFbEventDietName(),
                dietData.numberOfDays.toInt(),
                dietData.dietPrice.toDouble()
            )
        }
        // Each addition takes the day count of the diet it belongs to.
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
                // For example, addition 5 in two diets with 7 and 14 days and multipliers 1 and 2
                // gives multiplier 3 and numberOfDays 21.
                AdditionDaysAndMultiplier(
                    id = it.key,
                    multiplier = it.value.sumOf { addition -> addition.multiplier },
                    numberOfDays = it.value.sumOf { addition -> addition.days },
                )
            }

        val fbInitiateCheckoutInventoryAdditions = mutableListOf<FbOrderItem>()
        additionsDaysAndMultipliers.forEach {
            // The first occurrence supplies id, name and price; only the day total comes from the
            // grouped sums.
            val addition = additions.find { uiAddition ->
                uiAddition.additionId == it.id
            }

            if (addition != null) {
                fbInitiateCheckoutInventoryAdditions.add(
                    FbOrderItem(
                        addition.generateFbEventAdditionId(),
                        addition.name,
                        it.multiplier,
                        countUiAdditionPrice(addition, it.numberOfDays),
                    )
                )
            }
        }

        // Serialised as one JSON array, diets first and then additions.
        val productsData =
            gson.toJson(
                fbInitiateCheckoutInventoryDiets
                    .plus(fbInitiateCheckoutInventoryAdditions)
            )
        // Rounded to two decimals half up, so 12.345 is sent as 12.35.
        val totalValue = fbInitiateCheckoutInventoryDiets
            .plus(fbInitiateCheckoutInventoryAdditions)
            .sumOf { it.price }
            .toBigDecimal()
            .setScale(2, RoundingMode.HALF_UP)

        Bundle().apply {
            putString("fb_currency", currencyCode)
            putString("fb_initiate_checkout_items", productsData)
        }.also {
            facebookEventsHelper.sendEvent(
                "fb_mobile_initiated_checkout",
                EventPageType.ORDER_CHECKOUT,
                it,
                totalValue
            )
        }
    }

    companion object {
        private const val LENGTH_LONG_RANDOM_GENERATOR = 10
    }
}
