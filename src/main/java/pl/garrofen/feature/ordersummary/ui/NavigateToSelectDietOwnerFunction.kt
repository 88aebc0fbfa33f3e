/*
 * Turns a UiOrderInfo callback into a call to OrderSummaryFragment.navigateToSelectDietOwner.
 * Unlike the other wrappers here, it holds the fragment rather than the view model.
 */
package pl.garrofen.feature.ordersummary.ui

import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo

internal class NavigateToSelectDietOwnerFunction(
    private val fragment: OrderSummaryFragment
) : (UiOrderInfo) -> Unit {
    override fun invoke(orderInfo: UiOrderInfo) {
        fragment.navigateToSelectDietOwner(orderInfo)
    }
}
