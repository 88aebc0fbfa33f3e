package pl.garrofen.feature.orderdetails.ui.dietdetails.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A delivery day of a diet: where it goes and the additions ordered for it. */
@Parcelize
data class UiAddressAndAdditions(
    val date: String,
    val formattedAddress: String,
    val additions: List<String>,
) : Parcelable
