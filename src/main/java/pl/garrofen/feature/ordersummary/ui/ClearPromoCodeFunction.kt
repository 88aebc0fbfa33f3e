/*
 * Wraps OrderSummaryViewModel.clearPromoCode as a function object, passing the Boolean flag
 * through unchanged.
 */
package pl.garrofen.feature.ordersummary.ui

internal class ClearPromoCodeFunction(
    private val viewModel: OrderSummaryViewModel
) : (Boolean) -> Unit {
    override fun invoke(clear: Boolean) {
        viewModel.clearPromoCode(clear)
    }
}
