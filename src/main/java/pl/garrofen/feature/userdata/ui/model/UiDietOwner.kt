package pl.garrofen.feature.userdata.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A person a diet is ordered for, with the ids of the ingredients excluded from their meals. */
@Parcelize
data class UiDietOwner(
    val id: Long,
    val name: String,
    val exclusions: List<Long> = emptyList(),
) : Parcelable
