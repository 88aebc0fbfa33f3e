package pl.garrofen.feature.selectpickuppoint.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A pickup point an order can be collected from. */
@Parcelize
data class UiPickupPoint(
    val pickupPointId: Long,
    val name: String,
    val city: String,
    val address: String,
) : Parcelable
