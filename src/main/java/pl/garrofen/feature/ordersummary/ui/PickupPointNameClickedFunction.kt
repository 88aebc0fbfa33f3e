/*
 * Forwards a UiSelectedPickupPoint to OrderSummaryViewModel.pickupPointNameClicked as a function
 * object, so the view model reference stays inside this wrapper.
 */
package pl.garrofen.feature.ordersummary.ui

import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint

internal class PickupPointNameClickedFunction(
    private val viewModel: OrderSummaryViewModel
) : (UiSelectedPickupPoint) -> Unit {
    override fun invoke(pickupPoint: UiSelectedPickupPoint) {
        viewModel.pickupPointNameClicked(pickupPoint)
    }
}
