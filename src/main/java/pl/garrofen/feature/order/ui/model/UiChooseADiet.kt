package pl.garrofen.feature.order.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A diet offered to order, as the diet details screen shows it. */
@Parcelize
data class UiChooseADiet(
    val dietId: Long,
    val name: String,
) : Parcelable
