/*
 * Exposes OrderSummaryViewModel.formatCurrency as a BigDecimal-to-String function object that
 * returns the view model's formatted text directly.
 */
package pl.garrofen.feature.ordersummary.ui

import java.math.BigDecimal

internal class FormatCurrencyFunction(
    private val viewModel: OrderSummaryViewModel
) : (BigDecimal) -> String {
    override fun invoke(amount: BigDecimal): String =
        viewModel.formatCurrency(amount)
}
