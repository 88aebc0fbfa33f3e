/*
 * Forwards an AlaCarte tab selection to OrderSummaryViewModel.onAlaCarteTabSelected as a
 * two-argument function object. It keeps the order info first and the selected AlaCarteTabData
 * second, in the view model's parameter order.
 */
package pl.garrofen.feature.ordersummary.ui

import pl.garrofen.feature.alacarte.selection.ui.model.AlaCarteTabData
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo

internal class OnAlaCarteTabSelectedFunction(
    private val viewModel: OrderSummaryViewModel
) : (UiOrderInfo, AlaCarteTabData) -> Unit {
    override fun invoke(orderInfo: UiOrderInfo, tabData: AlaCarteTabData) {
        viewModel.onAlaCarteTabSelected(orderInfo, tabData)
    }
}
