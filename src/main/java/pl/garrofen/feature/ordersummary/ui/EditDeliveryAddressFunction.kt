/*
 * Adapts OrderSummaryViewModel.editDeliveryAddress into a two-argument function object, passing
 * both nullable ids through unchanged, nulls included.
 */
package pl.garrofen.feature.ordersummary.ui

internal class EditDeliveryAddressFunction(
    private val viewModel: OrderSummaryViewModel
) : (Long?, Long?) -> Unit {
    override fun invoke(userAddressId: Long?, pickupPointId: Long?) {
        viewModel.editDeliveryAddress(userAddressId, pickupPointId)
    }
}
