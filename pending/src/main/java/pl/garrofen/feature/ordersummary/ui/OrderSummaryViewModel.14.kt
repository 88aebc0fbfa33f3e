package pl.garrofen.feature.ordersummary.ui

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import pl.garrofen.feature.chooseadditions.details.ui.model.ChooseAdditionsDetailsFragmentArgs
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType
import pl.garrofen.feature.chooseadditions.ui.model.ChooseAdditionsDetailsScreenType
import pl.garrofen.feature.chooseadditions.ui.model.ChooseAdditionsFragmentArgs
import pl.garrofen.feature.chooseadditions.ui.model.DayAndMultiplier
import pl.garrofen.feature.choosecaloric.network.model.PricingModel
import pl.garrofen.feature.common.order.OrderStore
import pl.garrofen.feature.order.ui.model.OrderPath
import pl.garrofen.feature.ordersummary.ui.model.OrderData
import pl.garrofen.feature.ordersummary.ui.model.OrderSummaryFragmentArgs
import pl.garrofen.feature.ordersummary.ui.model.UiAddition
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

class OrderSummaryViewModel(
    private val appPreferences: AppPreferences,
    private val orderStore: OrderStore,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
) : ViewModel() {

    /**
     * A rendezvous channel, so each send suspends until a collector receives it, and each event
     * reaches only one collector.
     */
    private val eventChannel = Channel<OrderSummaryEvent>()

    /**
     * Assumes the store is in OrderDataState. Any other state throws ClassCastException here
     * rather than returning null.
     */
    fun getOrderSummaryFragmentArgs(): OrderSummaryFragmentArgs? =
        (orderStore.uiState.value as OrderStore.OrderDataState).orderSummaryFragmentArgs

    private fun logBeginCheckoutEvent(orderData: OrderData) {
        val itemsList = mutableListOf<Bundle>()
        orderData.diets.forEach {
            val simpleDietBundle = Bundle()
            simpleDietBundle.putString("item_brand", appPreferences.companyStorage.companyName)
            simpleDietBundle.putString("item_category", "diet")
            // Builds an id such as DIET_3_5_7 from the diet, variant and caloric variant ids.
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
            // Per-day pricing reports the daily price with days as the quantity, for example 40.00
            // × 10. Order-period pricing reports the whole period price once with quantity 1.
            if (it.pricingModel != PricingModel.ORDER_PERIOD_PRICE) {
                simpleDietBundle.putDouble("price", it.priceInRange.toDouble())
                simpleDietBundle.putLong("quantity", it.numberOfDays.toLong())
            } else {
                simpleDietBundle.putDouble("price", it.dietPrice.toDouble())
                simpleDietBundle.putLong("quantity", 1L)
            }
            itemsList.add(simpleDietBundle)
        }

        // Flattens additions from all diets. Each addition takes its day count from the diet it
        // belongs to.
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
        uiAdditions.groupBy { it.additionId }.map { (additionId, u) ->
            AdditionDaysAndMultiplier(
                id = additionId,
                multiplier = u.sumOf { it.multiplier },
                numberOfDays = u.sumOf { it.days }
            )
        }.map { addition ->
            return@map uiAdditions.firstOrNull { it.additionId == addition.id }
                ?.let { Pair(it, addition) }
        }.filterNotNull().onEach {
            // Each pair holds the first UiAddition found for the id, which supplies price, type
            // and multiplier, plus the merged day total.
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

    /**
     * Worked examples with price 12.50. DIET over 10 days gives 125.00. DIET_MULTIPLE over 10 days
     * with multiplier 2 gives 250.00. CUSTOM_SCHEDULE or ORDER with multiplier 3 gives 37.50, and
     * days are ignored. The result is rounded HALF_UP to 2 decimals before converting to Double.
     */
    private fun UiAddition.countUiAdditionPrice(numberOfDays: Long): Double {
        return when (this.type) {
            AdditionType.DIET -> {
                this.price.multiply(numberOfDays.toBigDecimal())
                    .setScale(2, RoundingMode.HALF_UP)
            }

            AdditionType.DIET_MULTIPLE -> {
                this.price.multiply(numberOfDays.toBigDecimal())
                    .multiply(this.multiplier.toBigDecimal())
                    .setScale(2, RoundingMode.HALF_UP)
            }

            AdditionType.CUSTOM_SCHEDULE, AdditionType.ORDER -> {
                this.price.multiply(this.multiplier.toBigDecimal())
                    .setScale(2, RoundingMode.HALF_UP)
            }
        }.let {
            BigDecimal.ZERO.plus(it)
        }.toDouble()
    }

    /**
     * Mirrors the price formula, so quantity × price matches countUiAdditionPrice. For example,
     * multiplier 2 over 10 days gives 20. toInt truncates day counts beyond the Int range.
     */
    private fun UiAddition.countAdditionQuantity(numberOfDays: Long): Int {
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

    /**
     * If no args can be built, nothing is stored and no navigation happens.
     */
    fun onSelectDeliveryDaysClicked(orderDietId: Long?) {
        viewModelScope.launch {
            val dietConfigurationFragmentArgs = getDietConfigurationFragmentArgs(orderDietId) ?: return@launch
            // The store is updated before the event is sent, so the destination reads the new
            // args.
            orderStore.updateDietConfigurationFragmentArgs(dietConfigurationFragmentArgs)
            eventChannel.send(OrderSummaryEvent.NavigateToDietConfigurationFragment)
        }
    }

    fun onEditAdditionsClicked(orderDietId: Long) {
        viewModelScope.launch {
            // Same OrderDataState cast as getOrderSummaryFragmentArgs. Missing summary args cancel
            // the navigation.
            val orderSummaryFragmentArgs = (orderStore.uiState.value as OrderStore.OrderDataState).orderSummaryFragmentArgs ?: return@launch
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
            // Stored before navigating, so the additions screen opens with these args.
            orderStore.updateChooseAdditionsFragmentArgs(chooseAdditionsFragmentArg)
            eventChannel.send(OrderSummaryEvent.NavigateToChooseAdditions)
        }
    }

    fun onEditCustomScheduleAdditionClicked(additionId: Long, orderDietId: Long?) {
        viewModelScope.launch {
            val orderSummaryFragmentArgs = getOrderSummaryFragmentArgs() ?: return@launch
            // first throws if no addition has this id. The copy gives every selected day a
            // multiplier of 0.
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
            // These args travel inside the event itself and are not written to orderStore.
            eventChannel.send(
                OrderSummaryEvent.NavigateToChooseAdditionsDetailsFragment(
                    chooseAdditionsDetailsFragmentArgs
                )
            )
        }
    }

}
