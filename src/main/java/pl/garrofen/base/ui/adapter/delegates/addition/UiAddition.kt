/*
 * Parcels UiAddition by hand. writeToParcel writes the eight properties through writeValues, and
 * CREATOR reads them back with readNext, one call per constructor parameter, in the same order.
 */
package pl.garrofen.base.ui.adapter.delegates.addition

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType
import pl.garrofen.feature.chooseadditions.ui.model.DayAndMultiplier
import pl.garrofen.feature.common.order.parcelCreator
import pl.garrofen.feature.common.order.readNext
import pl.garrofen.feature.common.order.writeValues

/** An addition offered with a diet, with how many come on each chosen day. */
data class UiAddition(
    val id: Long,
    val daysAndMultipliers: List<DayAndMultiplier> = emptyList(),
    val name: String = "",
    val additionType: AdditionType = AdditionType.DIET,
    val price: BigDecimal = BigDecimal.ZERO,
    val multiplier: Int = 0,
    val smallImage: String? = null,
    val customScheduleSelectedDays: List<DayAndMultiplier> = emptyList(),
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order must match the constructor order that CREATOR reads in. Adding, removing or
     * reordering a property means changing both lists, or values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeValues(
        id, daysAndMultipliers, name, additionType, price, multiplier, smallImage, customScheduleSelectedDays
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android looks for a
        // Parcelable's creator.
        @JvmField
        val CREATOR = parcelCreator { UiAddition(
            it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
            it.readNext()
        ) }
    }
}
