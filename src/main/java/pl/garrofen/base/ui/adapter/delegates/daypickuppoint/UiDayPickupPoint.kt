package pl.garrofen.base.ui.adapter.delegates.daypickuppoint

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The pickup point a delivery day is collected from. */
@Parcelize
data class UiDayPickupPoint(
    val name: String?,
    val city: String,
    val address: String,
) : Parcelable
