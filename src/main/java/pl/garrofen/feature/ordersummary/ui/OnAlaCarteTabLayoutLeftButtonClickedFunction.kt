/*
 * Forwards a left-button click on the AlaCarte tab layout, along with its UiOrderInfo, to the view
 * model's matching left-button handler.
 */
package pl.garrofen.feature.ordersummary.ui

import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo

internal class OnAlaCarteTabLayoutLeftButtonClickedFunction(
    private val viewModel: OrderSummaryViewModel
) : (UiOrderInfo) -> Unit {
    override fun invoke(orderInfo: UiOrderInfo) {
        viewModel.onAlaCarteTabLayoutLeftButtonClicked(orderInfo)
    }
}
