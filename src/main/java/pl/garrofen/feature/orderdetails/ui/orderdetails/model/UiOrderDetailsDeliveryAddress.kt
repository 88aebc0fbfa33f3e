package pl.garrofen.feature.orderdetails.ui.orderdetails.model

import androidx.annotation.StringRes
import pl.garrofen.R
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData

/** The delivery address row of the order details, with the address form fields the company shows. */
data class UiOrderDetailsDeliveryAddress(
    val repeatOrderAddressData: SelectedDeliveryAddressData,
    val showStaircaseOnAddressForm: Boolean,
    val showFloorOnAddressForm: Boolean,
    val showStaircaseCodeOnAddressForm: Boolean,
    val showGateCodeOnAddressForm: Boolean,
    val showDeliveryHoursOnAddressForm: Boolean,
    val showPlaceOfDeliveryOnAddressForm: Boolean,
    val showNoteOnAddressForm: Boolean,
    val staircase: String = "",
    val floor: String = "",
    val staircaseCode: String = "",
    val gateCode: String = "",
    val deliveryHours: String = "",
    val note: String = "",
    val deliveryDay: DeliveryDay? = null,
    val placeOfDelivery: PlaceOfDelivery? = null,
) : UiOrderDetailsItem {
    override fun generateId() = repeatOrderAddressData.formattedAddress.hashCode().toLong()

    /** The day a delivery comes relative to the day its meals are for. */
    enum class DeliveryDay(@StringRes val typeRes: Int) {
        SAME_DAY(R.string.addressdeliveryDaySameDay),
        DAY_BEFORE(R.string.addressdeliveryDayDayBefore),
    }

    enum class PlaceOfDelivery(@StringRes val typeRes: Int) {
        DOOR(R.string.addressplaceOfDeliveryDoor),
        RECEPTION(R.string.addressplaceOfDeliveryReception),
    }
}
