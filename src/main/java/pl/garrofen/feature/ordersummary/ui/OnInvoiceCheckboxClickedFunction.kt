/*
 * Wraps OrderSummaryViewModel.onInvoiceCheckboxClicked as a function object that takes no
 * arguments and returns no result.
 */
package pl.garrofen.feature.ordersummary.ui

internal class OnInvoiceCheckboxClickedFunction(
    private val viewModel: OrderSummaryViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onInvoiceCheckboxClicked()
    }
}
