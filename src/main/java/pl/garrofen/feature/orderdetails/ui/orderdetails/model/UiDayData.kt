/*
 * A hand-written Parcelable for one delivery day. It writes the id, date and additions, and
 * createFromParcel must read them back in that same order.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.model

import android.os.Parcel
import android.os.Parcelable

/** One delivery day of an ordered diet. */
data class UiDayData(
    val orderDayId: Long,
    val date: String,
    val additions: List<String>,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(orderDayId)
        parcel.writeString(date)
        parcel.writeStringList(additions)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so that Android finds it in the class's static CREATOR field. The !! calls
     * hold because date and additions are never written as null.
     */
    companion object CREATOR : Parcelable.Creator<UiDayData> {
        override fun createFromParcel(parcel: Parcel) =
            UiDayData(parcel.readLong(), parcel.readString()!!, parcel.createStringArrayList()!!)

        override fun newArray(size: Int): Array<UiDayData?> = arrayOfNulls(size)
    }
}
