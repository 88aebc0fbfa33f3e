package pl.garrofen.feature.login.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Look of the login screens when they are opened from a catering's link. */
@Parcelize
data class DeepLinkData(
    /** Colour text, e.g. "#1E88E5". */
    val deepLinkBackgroundColor: String
) : Parcelable
