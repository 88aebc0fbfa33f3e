package pl.garrofen.feature.discounts

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe-Args class of the DiscountsActivity destination: the news item to show as a discount. */
data class DiscountsActivityArgs(val newsId: Long) : NavArgs {

    fun toBundle() = Bundle().apply { putLong(NEWS_ID, newsId) }

    companion object {
        private const val NEWS_ID = "newsId"

        @JvmStatic
        fun fromBundle(bundle: Bundle): DiscountsActivityArgs {
            require(bundle.containsKey(NEWS_ID)) { "Required argument \"$NEWS_ID\" is missing" }
            return DiscountsActivityArgs(bundle.getLong(NEWS_ID))
        }
    }
}
