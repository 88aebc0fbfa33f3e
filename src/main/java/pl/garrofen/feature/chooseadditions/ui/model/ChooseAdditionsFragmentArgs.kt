package pl.garrofen.feature.chooseadditions.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import pl.garrofen.base.ui.adapter.delegates.addition.UiAddition
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.order.ui.model.OrderPath
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint

/** The order whose additions the additions screen edits. */
@Parcelize
data class ChooseAdditionsFragmentArgs(
    val additions: List<UiAddition>,
    val selectedDaysAsString: List<String>,
    val orderDietId: Long,
    val testOrder: Boolean,
    val isEditAdditions: Boolean,
    val path: OrderPath,
    val selectedDeliveryAddressData: SelectedDeliveryAddressData?,
    val shoppingCart: List<ShoppingCartData>,
    val deliveryMethod: DeliveryMethod,
    val pickupPoint: UiPickupPoint?,
) : Parcelable
