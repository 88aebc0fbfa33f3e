package pl.garrofen.feature.newsdetails.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Which news item NewsDetailsFragment shows, and whether as news or as a discount. */
@Parcelize
data class NewsDetailsArgs(
    val newsId: Long,
    val newsDetailsType: NewsDetailsType
) : Parcelable

enum class NewsDetailsType {
    NEWS,
    DISCOUNTS
}
