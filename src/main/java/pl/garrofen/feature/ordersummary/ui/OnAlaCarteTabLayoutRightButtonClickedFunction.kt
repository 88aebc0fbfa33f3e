/*
 * Forwards a right-button click on the AlaCarte tab layout, along with its UiOrderInfo, to the
 * view model's matching right-button handler.
 */
package pl.garrofen.feature.ordersummary.ui

import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo

internal class OnAlaCarteTabLayoutRightButtonClickedFunction(
    private val viewModel: OrderSummaryViewModel
) : (UiOrderInfo) -> Unit {
    override fun invoke(orderInfo: UiOrderInfo) {
        viewModel.onAlaCarteTabLayoutRightButtonClicked(orderInfo)
    }
}
