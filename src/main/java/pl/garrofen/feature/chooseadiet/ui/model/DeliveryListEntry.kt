package pl.garrofen.feature.chooseadiet.ui.model

import android.os.Parcel
import android.os.Parcelable

/** One delivery day of a diet: its date (yyyy-MM-dd) and whether the delivery is active. */
data class DeliveryListEntry(
    val date: String,
    val active: Boolean,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeInt(if (active) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeliveryListEntry> {
        override fun createFromParcel(parcel: Parcel) = DeliveryListEntry(parcel.readString()!!, parcel.readInt() != 0)

        override fun newArray(size: Int): Array<DeliveryListEntry?> = arrayOfNulls(size)
    }
}
