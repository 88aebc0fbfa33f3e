/*
 * Packs the OrderActivity extras into a Bundle and reads them back, with one key per field named
 * after it. Every field is optional and a null is stored as a null entry, so fromBundle returns
 * null for any key that is missing or was written empty. toBundle and fromBundle must use the same
 * key strings; renaming one side alone silently drops that argument.
 */
package pl.garrofen.feature.order

import android.os.Bundle
import androidx.core.os.bundleOf
import pl.garrofen.feature.autopay.ui.model.AutoPayData
import pl.garrofen.feature.chooseadeliveryaddress.ui.ChooseADeliveryAddressArgs
import pl.garrofen.feature.dietconfiguration.ui.model.DietConfigurationFragmentArgs
import pl.garrofen.feature.menupreview.ui.model.MenuPreviewFragmentArgs
import pl.garrofen.feature.order.ui.model.DietVariantNavigationDestination
import pl.garrofen.feature.order.ui.model.UiChooseADiet
import pl.garrofen.feature.ordersummary.ui.model.OrderSummaryFragmentArgs

/** Safe-Args of the OrderActivity destination: its extras, each optional; one picks the start screen. */
@Suppress("DEPRECATION")
data class OrderActivityArgs(
    val autoPayData: AutoPayData? = null,
    val orderSummaryFragmentArgs: OrderSummaryFragmentArgs? = null,
    val dietConfigurationFragmentArgs: DietConfigurationFragmentArgs? = null,
    val menuPreviewFragmentArgs: MenuPreviewFragmentArgs? = null,
    val chooseADeliveryAddressArgs: ChooseADeliveryAddressArgs? = null,
    val chooseCaloricArgs: DietVariantNavigationDestination? = null,
    val dietDetailsArgs: UiChooseADiet? = null,
) {
    /**
     * bundleOf chooses the put method from each value's runtime type, so every field must be a
     * type that Bundle accepts, such as a Parcelable.
     */
    fun toBundle(): Bundle = bundleOf(
        "autoPayData" to autoPayData,
        "orderSummaryFragmentArgs" to orderSummaryFragmentArgs,
        "dietConfigurationFragmentArgs" to dietConfigurationFragmentArgs,
        "menuPreviewFragmentArgs" to menuPreviewFragmentArgs,
        "chooseADeliveryAddressArgs" to chooseADeliveryAddressArgs,
        "chooseCaloricArgs" to chooseCaloricArgs,
        "dietDetailsArgs" to dietDetailsArgs,
    )

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderActivityArgs {
            // The class loader is set before reading so the Parcelable types of every field can be
            // unmarshalled.
            bundle.classLoader = OrderActivityArgs::class.java.classLoader
            return OrderActivityArgs(
                bundle.getParcelable("autoPayData"),
                bundle.getParcelable("orderSummaryFragmentArgs"),
                bundle.getParcelable("dietConfigurationFragmentArgs"),
                bundle.getParcelable("menuPreviewFragmentArgs"),
                bundle.getParcelable("chooseADeliveryAddressArgs"),
                bundle.getParcelable("chooseCaloricArgs"),
                bundle.getParcelable("dietDetailsArgs"),
            )
        }
    }
}
