package pl.garrofen.feature.common.order

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The delivery address chosen for an order. */
@Parcelize
data class SelectedDeliveryAddressData(
    val userAddressId: Long?,
    val formattedAddress: String,
) : Parcelable
