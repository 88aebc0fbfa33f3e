/*
 * Moves the required NewsDetailsArgs into and out of a Bundle under one key; reading fails when
 * the key is missing.
 */
package pl.garrofen.feature.newsdetails.ui

import android.os.Bundle
import androidx.navigation.NavArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsArgs

/** Safe-Args class of newsDetailsFragment (nav graphs news and discounts). */
data class NewsDetailsFragmentArgs(val newsDetailsArgs: NewsDetailsArgs) : NavArgs {

    fun toBundle() = Bundle().apply { putParcelable(NEWS_DETAILS_ARGS, newsDetailsArgs) }

    class Builder(private val newsDetailsArgs: NewsDetailsArgs) {
        fun build() = NewsDetailsFragmentArgs(newsDetailsArgs)
    }

    companion object {
        private const val NEWS_DETAILS_ARGS = "newsDetailsArgs"

        @JvmStatic
        fun fromBundle(bundle: Bundle): NewsDetailsFragmentArgs {
            // Set first so the Parcelable class can be found when unparcelled.
            bundle.classLoader = NewsDetailsArgs::class.java.classLoader
            // requireNotNull throws IllegalArgumentException naming the key, since this argument
            // has no default.
            val args = requireNotNull(bundle.getParcelable<NewsDetailsArgs>(NEWS_DETAILS_ARGS)) {
                "Required argument \"$NEWS_DETAILS_ARGS\" is missing"
            }
            return NewsDetailsFragmentArgs(args)
        }
    }
}
