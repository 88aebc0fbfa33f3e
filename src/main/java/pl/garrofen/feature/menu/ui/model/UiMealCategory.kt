/*
 * Models one meal category of a menu list, with its dishes and selection flags, and lets it be
 * stored in an Android Parcel. writeToParcel writes each field in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. Lists go in as a count followed by
 * their items, enums as their names and booleans as the ints 1 or 0.
 */
package pl.garrofen.feature.menu.ui.model

import android.os.Parcel
import android.os.Parcelable
import pl.garrofen.base.ui.list.BaseDelegateItem
import pl.garrofen.feature.common.menu.RecyclerItemsViewMode

data class UiMealCategory(
    override val id: Long,
    val dietVariantMealId: Long,
    val orderDayMealId: Long,
    val mealId: Long,
    val availableForDishChange: Boolean,
    val dishes: List<UiMealDish>,
    val hasSelectedDish: Boolean,
    val name: String,
    val sortOrder: Int,
    val reviewable: Boolean,
    val showNutrients: Boolean,
    val viewMode: RecyclerItemsViewMode,
    val mealIndex: Int = 0,
    val multipleCategories: Boolean = false,
    val categoryCount: Int = 1,
    val selectionType: UiMealSelectionType = UiMealSelectionType.SINGLE_SELECT,
    val groupOrderDayMealIds: List<Long> = emptyList(),
    val maxDishesCount: Int = 0,
    val updatedByApp: Boolean = false,
) : BaseDelegateItem, Parcelable {

    /**
     * The write order must match createFromParcel exactly, because a Parcel holds no field names;
     * a new field has to be added at the same position on both sides.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(dietVariantMealId)
        dest.writeLong(orderDayMealId)
        dest.writeLong(mealId)
        dest.writeInt(if (availableForDishChange) 1 else 0)
        // The count comes first so the reader knows how many dish records follow: with 3 dishes
        // this writes 3, then three dish records in a row.
        dest.writeInt(dishes.size)
        // Each dish writes its own fields inline here, and the reader gets them back through
        // UiMealDish.CREATOR at the same point.
        dishes.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(if (hasSelectedDish) 1 else 0)
        dest.writeString(name)
        dest.writeInt(sortOrder)
        dest.writeInt(if (reviewable) 1 else 0)
        dest.writeInt(if (showNutrients) 1 else 0)
        // The enum goes in by name, and the reader turns it back with valueOf.
        dest.writeString(viewMode.name)
        dest.writeInt(mealIndex)
        dest.writeInt(if (multipleCategories) 1 else 0)
        dest.writeInt(categoryCount)
        dest.writeString(selectionType.name)
        dest.writeInt(groupOrderDayMealIds.size)
        groupOrderDayMealIds.forEach { dest.writeLong(it) }
        dest.writeInt(maxDishesCount)
        dest.writeInt(if (updatedByApp) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion object is named CREATOR because Android looks up a Parcelable's creator
     * through a static field of that name.
     */
    companion object CREATOR : Parcelable.Creator<UiMealCategory> {
        override fun createFromParcel(parcel: Parcel): UiMealCategory {
            val id = parcel.readLong()
            val dietVariantMealId = parcel.readLong()
            val orderDayMealId = parcel.readLong()
            val mealId = parcel.readLong()
            val availableForDishChange = parcel.readInt() != 0
            val dishesCount = parcel.readInt()
            // List(n) runs the lambda once per index, in order, so dishes are read one after
            // another as they were written.
            val dishes = List(dishesCount) { UiMealDish.CREATOR.createFromParcel(parcel) }
            val hasSelectedDish = parcel.readInt() != 0
            // If the string read here is null, !! throws NullPointerException.
            val name = parcel.readString()!!
            val sortOrder = parcel.readInt()
            val reviewable = parcel.readInt() != 0
            val showNutrients = parcel.readInt() != 0
            val viewModeName = parcel.readString()!!
            // valueOf throws IllegalArgumentException if the name matches no RecyclerItemsViewMode
            // constant.
            val viewMode = RecyclerItemsViewMode.valueOf(viewModeName)
            val mealIndex = parcel.readInt()
            val multipleCategories = parcel.readInt() != 0
            val categoryCount = parcel.readInt()
            val selectionTypeName = parcel.readString()!!
            val selectionType = UiMealSelectionType.valueOf(selectionTypeName)
            val groupSize = parcel.readInt()
            val groupOrderDayMealIds = List(groupSize) { parcel.readLong() }
            val maxDishesCount = parcel.readInt()
            val updatedByApp = parcel.readInt() != 0
            // The arguments are positional, so they must follow the constructor's parameter order.
            return UiMealCategory(
                id, dietVariantMealId, orderDayMealId, mealId,
                availableForDishChange, dishes, hasSelectedDish,
                name, sortOrder, reviewable, showNutrients, viewMode,
                mealIndex, multipleCategories, categoryCount, selectionType,
                groupOrderDayMealIds, maxDishesCount, updatedByApp,
            )
        }

        override fun newArray(size: Int): Array<UiMealCategory?> = arrayOfNulls(size)
    }
}
