/*
 * A subscription's id and status, made Parcelable by hand; the companion is named CREATOR so the
 * class gets the static CREATOR field Android looks up.
 */
package pl.garrofen.feature.common.orders.network.model.orderdetails

import android.os.Parcel
import android.os.Parcelable

/** A diet's subscription: its id and state (e.g. ACTIVE, CANCELLED). */
data class SubscriptionDetails(
    val subscriptionId: Long,
    val status: String,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads a long then a string in this exact order, so both sides must
        // change together.
        parcel.writeLong(subscriptionId)
        parcel.writeString(status)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubscriptionDetails> {
        override fun createFromParcel(parcel: Parcel) = SubscriptionDetails(parcel.readLong(), parcel.readString()!!)

        override fun newArray(size: Int): Array<SubscriptionDetails?> = arrayOfNulls(size)
    }
}
