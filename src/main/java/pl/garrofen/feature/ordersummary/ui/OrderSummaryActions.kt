package pl.garrofen.feature.ordersummary.ui

import pl.garrofen.feature.chooseadditions.ui.model.DayAndMultiplier
import pl.garrofen.feature.ordersummary.ui.OrderSummaryViewModel.OrderSummaryEvent
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint

/*
 * Actions of the order summary that the view model hands out (onAddNewDietClicked,
 * editCustomScheduleAddition, pickupPointNameClicked) and the list's description callbacks.
 */

/**
 * With a cart diet's id, opens its configuration (the à la carte selection for an à la carte menu)
 * with the diet's arguments stored first; without one, leaves for the diet list to add a diet.
 */
internal suspend fun addNewDietForOrder(orderDietId: Long?, viewModel: OrderSummaryViewModel) {
    val cartDiet = viewModel.shoppingCartData.firstOrNull { it.orderDietId == orderDietId }
    val args = cartDiet?.let { viewModel.getDietConfigurationFragmentArgs(orderDietId) }
    if (cartDiet == null || args == null) {
        viewModel.eventChannel.send(OrderSummaryEvent.NavigateToOrderFragment)
        return
    }
    viewModel.orderStore.updateDietConfigurationFragmentArgs(args)
    viewModel.eventChannel.send(
        if (cartDiet.menuType == "ALA_CARTE") OrderSummaryEvent.NavigateToAlaCarteSelectionFragment
        else OrderSummaryEvent.NavigateToDietConfigurationFragment
    )
}

/**
 * Sets the days of a custom-schedule addition (first: the addition id) of a cart diet; its count
 * becomes the sum of the day counts. The prices are then counted again and the entered code is
 * applied to them, as after removing an addition.
 */
internal fun applyCustomScheduleAddition(
    dayAndMultiplierList: Pair<Long, List<DayAndMultiplier>>,
    viewModel: OrderSummaryViewModel,
    orderDietId: Long?,
) {
    val (additionId, days) = dayAndMultiplierList
    val cartDiet = viewModel.shoppingCartData.firstOrNull { it.orderDietId == orderDietId } ?: return
    val multiplier = days.sumOf { it.multiplier }
    viewModel.clearPromoCode(false)
    cartDiet.additions = cartDiet.additions.map {
        if (it.id == additionId) it.copy(multiplier = multiplier, customScheduleSelectedDays = days) else it
    }
    viewModel.findUiOrderInfo().firstOrNull { it.orderDietId == orderDietId }?.apply {
        additionList = additionList.map { if (it.additionId == additionId) it.copy(multiplier = multiplier) else it }
    }
    viewModel.countTotalPrice()
    viewModel.calculateUserDiscountValue()
    viewModel.calculateUserDiscountAmountValue()
    viewModel.onRemoveAdditionsEventClicked()
    viewModel.handlePromoCode()
}

/** Opens the details of the chosen pickup point. */
internal suspend fun pickupPointNameClickedInternal(pickupPoint: UiSelectedPickupPoint, viewModel: OrderSummaryViewModel) {
    viewModel.eventChannel.send(
        OrderSummaryEvent.NavigateToPickupPointDetails(
            with(pickupPoint) {
                UiPickupPoint(
                    pickupPointId, deliveryAreaId, deliveryAreaName, name, city.orEmpty(), address.orEmpty(),
                    openingHours, note, phone, website, location, userData
                )
            }
        )
    )
}

/** "More diets": another diet is added from the diet list. */
fun OrderSummaryViewModel.onMoreDietsClicked() = onAddNewDietClicked(null)

/** A diet's description, shown as a document. */
fun OrderSummaryViewModel.onDietDescriptionClicked(orderInfo: UiOrderInfo) {
    val description = shoppingCartData.firstOrNull { it.orderDietId == orderInfo.orderDietId }?.dietDescription
    if (description.isNullOrBlank()) return
    eventChannel.trySend(OrderSummaryEvent.NavigateToLoyaltyProgramRegulations(description, false))
}

/*
 * The list passes these on for texts the company does not send in this app (diet owners, e-mail
 * terms, account disclaimer, more diets, deposits, delivery-day additions): nothing is shown.
 */
fun OrderSummaryViewModel.onDietOwnerInfoClicked() = Unit
fun OrderSummaryViewModel.onEmailTermsClicked() = Unit
fun OrderSummaryViewModel.onAccountDisclaimerClicked() = Unit
fun OrderSummaryViewModel.onMoreDietsDescriptionClicked() = Unit
fun OrderSummaryViewModel.onMoreDietsLogInClicked() = Unit
fun OrderSummaryViewModel.onRemoveDietDepositsDescription() = Unit
fun OrderSummaryViewModel.onDeliveryDayAdditionsDescriptionClicked(orderInfo: UiOrderInfo) = Unit
