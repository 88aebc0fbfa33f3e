package pl.garrofen.feature.order.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A diet variant to choose the calories of. */
@Parcelize
data class DietVariantNavigationDestination(
    val dietId: Long,
    val dietVariantId: Long,
) : Parcelable
