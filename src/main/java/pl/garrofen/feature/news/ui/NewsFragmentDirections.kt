/*
 * Builds the navigation action from the news list to news details, packing NewsDetailsArgs under
 * the key that NewsDetailsFragmentArgs.fromBundle reads back.
 */
package pl.garrofen.feature.news.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import pl.garrofen.R
import pl.garrofen.feature.newsdetails.ui.NewsDetailsFragmentArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsArgs

/** Safe-Args directions of newsFragment (nav graph news). */
object NewsFragmentDirections {
    fun actionNewsFragmentToNewsDetailsFragment(newsDetailsArgs: NewsDetailsArgs): NavDirections =
        object : NavDirections {
            override fun getActionId() = R.id.action_newsFragment_to_newsDetailsFragment
            // Computed on each call from the captured args.
            override fun getArguments(): Bundle = NewsDetailsFragmentArgs.Builder(newsDetailsArgs).build().toBundle()
        }
}
