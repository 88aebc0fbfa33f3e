package pl.garrofen.feature.common.order

import android.os.Parcel
import android.os.Parcelable

/*
 * Hand-written Parcelable support for the order-flow models whose CREATOR callers use from Kotlin
 * (a @Parcelize CREATOR is not visible to Kotlin sources): the fields are written one after another
 * with Parcel.writeValue and read back, in the same order, with readNext.
 */

internal fun Parcel.writeValues(vararg values: Any?) = values.forEach { writeValue(it) }

@Suppress("UNCHECKED_CAST")
internal fun <T> Parcel.readNext(): T = readValue(ShoppingCartData::class.java.classLoader) as T

internal inline fun <reified T> parcelCreator(crossinline read: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T = read(parcel)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
