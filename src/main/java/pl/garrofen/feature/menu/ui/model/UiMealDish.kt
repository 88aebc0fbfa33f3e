/*
 * Holds one dish entry of a meal menu as a list item and lets Android save and restore it through
 * a Parcel. writeToParcel writes each property in declaration order, and the Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in exactly that order. Any field
 * added, removed or reordered must change on both sides together, or later values get read into
 * the wrong fields.
 */
package pl.garrofen.feature.menu.ui.model

import android.os.Parcel
import android.os.Parcelable
import pl.garrofen.base.ui.list.BaseDelegateItem
import pl.garrofen.feature.common.IngredientsAllergensShowPolicy

data class UiMealDish(
    override val id: Long,
    val orderDayMealId: Long,
    val dish: UiMealDishDescription,
    val categoryName: String,
    val comment: String?,
    val defaultDish: Boolean,
    val rating: Float,
    val reply: String?,
    val reviewed: Boolean,
    val reviewable: Boolean,
    val selected: Boolean,
    val ingredientsAllergensShowPolicy: IngredientsAllergensShowPolicy,
    val canBeChanged: Boolean,
    val isCheckboxVisible: Boolean,
    val showDishPhotosInMenu: Boolean,
    val expanded: Boolean,
    val selectionType: UiMealSelectionType = UiMealSelectionType.SINGLE_SELECT,
    val selectionCount: Int = 0,
    val maxSelectCount: Int = 0,
    val hiddenFromUser: Boolean = false,
    val singleDish: Boolean = false,
    val updatedByApp: Boolean = false,
) : BaseDelegateItem, Parcelable {

    /**
     * Mirrors writeToParcel step by step. The dish is read inline by UiMealDishDescription's own
     * creator. Each readString()!! throws if a null was written there, and valueOf throws if a
     * stored enum name no longer exists.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        UiMealDishDescription.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readFloat(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        IngredientsAllergensShowPolicy.valueOf(parcel.readString()!!),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        UiMealSelectionType.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0, // hiddenFromUser
        parcel.readInt() != 0, // singleDish
        parcel.readInt() != 0 // updatedByApp
    )

    /**
     * Booleans are written as 1 or 0 and read back as != 0. comment and reply may be null, because
     * writeString accepts null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(orderDayMealId)
        // Writes the dish's fields inline with no class header, so the reader must call
        // UiMealDishDescription.CREATOR directly.
        dish.writeToParcel(parcel, flags)
        parcel.writeString(categoryName)
        parcel.writeString(comment)
        parcel.writeInt(if (defaultDish) 1 else 0)
        parcel.writeFloat(rating)
        parcel.writeString(reply)
        parcel.writeInt(if (reviewed) 1 else 0)
        parcel.writeInt(if (reviewable) 1 else 0)
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeString(ingredientsAllergensShowPolicy.name)
        parcel.writeInt(if (canBeChanged) 1 else 0)
        parcel.writeInt(if (isCheckboxVisible) 1 else 0)
        parcel.writeInt(if (showDishPhotosInMenu) 1 else 0)
        parcel.writeInt(if (expanded) 1 else 0)
        parcel.writeString(selectionType.name)
        parcel.writeInt(selectionCount)
        parcel.writeInt(maxSelectCount)
        parcel.writeInt(if (hiddenFromUser) 1 else 0)
        parcel.writeInt(if (singleDish) 1 else 0)
        parcel.writeInt(if (updatedByApp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes a static CREATOR field, which is where Android looks
     * for the Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<UiMealDish> {
        override fun createFromParcel(parcel: Parcel): UiMealDish {
            return UiMealDish(parcel)
        }

        override fun newArray(size: Int): Array<UiMealDish?> {
            return arrayOfNulls(size)
        }
    }
}
