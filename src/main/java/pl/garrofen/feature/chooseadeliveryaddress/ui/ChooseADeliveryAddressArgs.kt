package pl.garrofen.feature.chooseadeliveryaddress.ui

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethodNavigationSource
import pl.garrofen.feature.common.order.OrderUserData
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.ordersummary.ui.model.OrderSummaryFragmentArgs

/** What the delivery address screen opens with: the address or pickup point to preselect. */
@Parcelize
data class ChooseADeliveryAddressArgs(
    val preSelectedUserAddressId: Long? = null,
    val preSelectedPickupPointId: Long? = null,
    val source: DeliveryMethodNavigationSource,
    val deliveryCost: BigDecimal? = null,
    val selectedAddress: SelectedDeliveryAddressData? = null,
    val selectedPickupPoint: OrderUserData? = null,
    val orderSummaryFragmentArgs: OrderSummaryFragmentArgs? = null,
    val uiCart: List<ShoppingCartData>? = null,
) : Parcelable
