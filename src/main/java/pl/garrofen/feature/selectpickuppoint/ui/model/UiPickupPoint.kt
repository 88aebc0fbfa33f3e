/*
 * Parcels a pickup point by hand: writeToParcel passes all twelve properties to writeValues in
 * constructor order. CREATOR rebuilds the object with twelve readNext calls, each filling the
 * parameter at the same position. The two orders must match, so a new property has to be added at
 * the same place in the constructor, the write list and the read list.
 */
package pl.garrofen.feature.selectpickuppoint.ui.model

import android.os.Parcel
import android.os.Parcelable
import pl.garrofen.feature.common.order.OrderUserData
import pl.garrofen.feature.common.order.parcelCreator
import pl.garrofen.feature.common.order.readNext
import pl.garrofen.feature.common.order.writeValues

/** A place the customer collects the order from, with the buyer data entered for it. */
data class UiPickupPoint(
    val pickupPointId: Long,
    val deliveryAreaId: Long? = null,
    val deliveryAreaName: String? = null,
    val name: String = "",
    val city: String = "",
    val address: String = "",
    val openingHours: String? = null,
    val note: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val location: String? = null,
    val userData: OrderUserData? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeValues(
        pickupPointId, deliveryAreaId, deliveryAreaName, name, city, address, openingHours, note, phone,
        website, location, userData
    )

    companion object {
        // @JvmField makes CREATOR a static field, which Android's Parcelable lookup requires.
        @JvmField
        val CREATOR = parcelCreator {
            UiPickupPoint(
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext()
            )
        }
    }
}
