/*
 * Holds one news entry's display data; Moshi generates its JSON adapter, Parcelize makes it
 * Parcelable, and it also counts as a UiOrderItem.
 */
package pl.garrofen.feature.newsdetails.ui.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import pl.garrofen.feature.order.ui.model.UiOrderItem

@JsonClass(generateAdapter = true)
@Parcelize
data class UiNewsDetails(
    val id: Int,
    val name: String,
    val date: String,
    val image: String?,
    val content: String,
    val displayOnTheHomeScreen: Boolean,
    val displayOnTheProductList: Boolean
) : Parcelable, UiOrderItem
