/*
 * Hosts the discounts navigation graph in a NavHostFragment. When the launching intent carries
 * extras, it replaces the graph so the flow opens directly on the news details screen for the
 * given news id. onCreate sets the content view before it reads the nav host, because the fragment
 * can only be found once the layout is in place. The base context is wrapped by Lokalise before
 * the activity uses it.
 */
package pl.garrofen.feature.discounts

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import androidx.navigation.NavArgument
import androidx.navigation.NavGraph
import androidx.navigation.NavType
import androidx.navigation.fragment.NavHostFragment
import com.lokalise.sdk.LokaliseContextWrapper
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.R
import pl.garrofen.databinding.ActivityDiscountsBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsType

@AndroidEntryPoint(AppCompatActivity::class)
class DiscountsActivity : Hilt_DiscountsActivity() {

    private val binding: ActivityDiscountsBinding by viewBinding(ActivityDiscountsBinding::inflate)

    /**
     * Resolved lazily on first use, which happens after setContentView has added the nav host
     * fragment.
     */
    private val navController by lazy {
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        changeNavGraphStartDestination()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }

    private fun changeNavGraphStartDestination() {
        // Without extras the method returns early, and the nav host keeps whatever graph it
        // already has.
        val intentArgs = intent.extras?.let { DiscountsActivityArgs.fromBundle(it) } ?: return
        val navHost = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        setStartDestination(
            navHost.navController.navInflater.inflate(R.navigation.discounts),
            intentArgs.newsId
        )
    }

    private fun setStartDestination(graph: NavGraph, newsId: Long) {
        // The graph's default argument carries the NewsDetailsArgs, so the start fragment
        // receives, for example, newsId 42 with type DISCOUNTS without any navigate call.
        graph.setStartDestination(R.id.newsDetailsFragment)
        graph.addArgument(
            "newsDetailsArgs",
            buildArgument(NewsDetailsArgs(newsId, NewsDetailsType.DISCOUNTS))
        )

        // Assigning the graph after these changes makes the controller open the new start
        // destination.
        navController.graph = graph
    }

    /**
     * The Parcelable type lets the args object be stored as the argument's default value.
     */
    private fun buildArgument(arg: NewsDetailsArgs): NavArgument = NavArgument.Builder()
        .setType(NavType.ParcelableType(NewsDetailsArgs::class.java))
        .setDefaultValue(arg)
        .build()
}
