package pl.garrofen.feature.orderdetails.ui.orderdetails.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import pl.garrofen.base.ui.adapter.delegates.daypickuppoint.UiDayPickupPoint
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData

/** The delivery day a menu page shows: the ordered diet's day, where it goes and what may change. */
@Parcelize
data class UiMenuPageDayData(
    val orderId: Long,
    val orderDietId: Long,
    val orderDayId: Long,
    val day: String,
    val dietOwnerName: String,
    val additions: List<String>?,
    val firstAvailableDateForAddressChange: String,
    val firstAvailableDateForDeliveryCancel: String,
    val deliveryMethod: DeliveryMethod,
    val address: SelectedDeliveryAddressData,
    val pickupPoint: UiDayPickupPoint?,
    val menuType: String?,
    val isSubscription: Boolean,
) : Parcelable
