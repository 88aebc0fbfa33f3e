/*
 * A dish's descriptive text, parcelled by hand in field order.
 */
package pl.garrofen.feature.menu.ui.model

import android.os.Parcel
import android.os.Parcelable

/** What a dish is: its name, description, photo, ingredients and allergens. */
data class UiMealDishDescription(
    val name: String,
    val description: String?,
    val photo: String?,
    val ingredients: String?,
    val allergens: String?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(photo)
        parcel.writeString(ingredients)
        parcel.writeString(allergens)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UiMealDishDescription> {
        /**
         * Reads the fields in the same order writeToParcel writes them. name is written non-null,
         * so its !! holds for parcels made by writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = UiMealDishDescription(
            parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<UiMealDishDescription?> = arrayOfNulls(size)
    }
}
