/*
 * A referral code row made Parcelable by hand. writeToParcel and CREATOR must keep the same field
 * order: a long, a nullable string, then a tagged value. If either side changes alone, the fields
 * are read back misaligned.
 */
package pl.garrofen.feature.ordersummary.ui.model

import android.os.Parcel
import android.os.Parcelable

/** A referral code a guest entered, with the discount it gives (a fraction, 0.1 = 10%). */
data class UiRefCodeData(
    val itemId: Long,
    val refCode: String?,
    val referenceDiscountPercent: Double?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(itemId)
        dest.writeString(refCode)
        // writeValue stores a type tag, so a null percent survives and readValue gives back a
        // Double or null.
        dest.writeValue(referenceDiscountPercent)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiRefCodeData> {
            override fun createFromParcel(parcel: Parcel) =
                UiRefCodeData(parcel.readLong(), parcel.readString(), parcel.readValue(null) as Double?)

            override fun newArray(size: Int): Array<UiRefCodeData?> = arrayOfNulls(size)
        }
    }
}
