package pl.garrofen.feature.dietconfiguration.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.order.ui.model.OrderPath
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

/**
 * The diet (and the cart it belongs to) the diet configuration screen opens with. [menuId] holds
 * the diet's menu type; "ALA_CARTE" opens the à la carte selection instead.
 */
@Parcelize
data class DietConfigurationFragmentArgs(
    val dietId: Long,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long,
    val initiallyOpenStepTwoForSelectedOrderDietId: Long? = null,
    val orderDietId: Long? = null,
    val orderPeriodId: Long? = null,
    val selectedDietMealsIdWithCount: List<Pair<Long, Int>> = emptyList(),
    val additions: List<Pair<Long, Long>> = emptyList(),
    val dietName: String,
    val dietShortDescription: String? = null,
    val dietImagePath: String = "",
    val isTestOrder: Boolean = false,
    val orderPath: OrderPath,
    val selectedDeliveryAddressData: SelectedDeliveryAddressData? = null,
    val shoppingCart: List<ShoppingCartData> = emptyList(),
    val deliveryMethod: DeliveryMethod,
    val selectedPickupPoint: UiPickupPoint? = null,
    val dietOwner: UiDietOwner? = null,
    val menuId: String,
) : Parcelable
