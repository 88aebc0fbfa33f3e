package pl.garrofen.feature.userdata.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A person a diet is ordered for. */
@Parcelize
data class UiDietOwner(
    val id: Long,
    val name: String,
) : Parcelable
