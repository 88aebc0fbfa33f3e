/*
 * Parcels the chosen address field by field with the shared helpers. writeToParcel lists all 25
 * properties, and CREATOR reads 25 values back into the constructor in the same order, each typed
 * by the parameter it fills. The nested OrderUserData goes as a Parcelable and is found again
 * through the class loader that readNext passes.
 */
package pl.garrofen.feature.common.order

import android.os.Parcel
import android.os.Parcelable

/** The delivery address chosen for an order (a saved one, or typed in without a session). */
data class SelectedDeliveryAddressData(
    val itemId: Long = 0L,
    val userAddressId: Long? = null,
    val street: String = "",
    val buildingNumber: String = "",
    val apartmentNumber: String = "",
    val postcode: String = "",
    val city: String = "",
    val country: String? = null,
    val defaultAddress: Boolean = false,
    val floor: String? = null,
    val staircase: String? = null,
    val staircaseCode: String? = null,
    val gateCode: String? = null,
    val note: String? = null,
    val placeOfDelivery: String? = null,
    val deliveryHours: String? = null,
    val deliveryDay: String? = null,
    val deliveryAreaId: Long? = null,
    val deliveryAreaPlaceId: Long? = null,
    val deliveryHourId: Long? = null,
    val regionId: Long? = null,
    val formattedAddress: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val userData: OrderUserData? = null,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * A property added to the class must go in here and at the same position in CREATOR. Swapping
     * two neighbours of the same type, such as street and buildingNumber, would not fail but would
     * swap their values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeValues(
        itemId, userAddressId, street, buildingNumber, apartmentNumber, postcode, city, country,
        defaultAddress, floor, staircase, staircaseCode, gateCode, note, placeOfDelivery, deliveryHours,
        deliveryDay, deliveryAreaId, deliveryAreaPlaceId, deliveryHourId, regionId, formattedAddress,
        latitude, longitude, userData
    )

    companion object {
        // @JvmField exposes CREATOR as the static field Android looks up to rebuild the object.
        @JvmField
        val CREATOR = parcelCreator {
            SelectedDeliveryAddressData(
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext()
            )
        }
    }
}
