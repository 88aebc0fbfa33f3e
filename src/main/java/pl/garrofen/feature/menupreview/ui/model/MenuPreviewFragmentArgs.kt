package pl.garrofen.feature.menupreview.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The diet variant whose menu is previewed. */
@Parcelize
data class MenuPreviewFragmentArgs(
    val dietId: Long,
    val dietVariantId: Long,
) : Parcelable
