/*
 * Forwards a clicked UiRefundableDeposit to OrderSummaryViewModel.onDepositItemClicked, so callers
 * can hold a plain function type instead of the view model.
 */
package pl.garrofen.feature.ordersummary.ui

import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit

internal class OnDepositItemClickedFunction(
    private val viewModel: OrderSummaryViewModel
) : (UiRefundableDeposit) -> Unit {
    override fun invoke(deposit: UiRefundableDeposit) {
        viewModel.onDepositItemClicked(deposit)
    }
}
