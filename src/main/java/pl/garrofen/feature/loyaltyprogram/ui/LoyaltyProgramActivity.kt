/*
 * Hosts the loyalty program navigation graph and can choose which of three screens opens first.
 * onCreate inflates the layout that holds the NavHostFragment, then reads a start destination from
 * the intent extras. It re-inflates the graph with that start and installs it on the controller.
 * The base context is wrapped by Lokalise so resources resolve through its wrapper.
 */
package pl.garrofen.feature.loyaltyprogram.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.lokalise.sdk.LokaliseContextWrapper
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.R
import pl.garrofen.databinding.ActivityLoyaltyProgramBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.loyaltyprogram.ui.model.LoyaltyProgramActivityStartDestination

@AndroidEntryPoint(AppCompatActivity::class)
class LoyaltyProgramActivity : Hilt_LoyaltyProgramActivity() {

    private val binding by viewBinding(ActivityLoyaltyProgramBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Must come after setContentView, since the NavHostFragment is found in the inflated
        // layout.
        changeStartDestination()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }

    private fun changeStartDestination() {
        // With no extras, the nav host's graph is left as the layout set it.
        val extras = intent.extras ?: return

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val navController = navHostFragment.navController
        val navGraph = navController.navInflater.inflate(R.navigation.loyalty_program)

        val startDestination = LoyaltyProgramActivityArgs.fromBundle(extras).startDestination

        // Exhaustive over the enum with no else branch, so a new destination value forces a new
        // case here.
        val newStartDestination = when (startDestination) {
            LoyaltyProgramActivityStartDestination.LOYALTY_PROGRAM -> R.id.loyaltyProgramFragment
            LoyaltyProgramActivityStartDestination.REWARDS -> R.id.loyaltyRewardsFragment
            LoyaltyProgramActivityStartDestination.REFERRALS -> R.id.loyaltyReferralsFragment
        }

        navGraph.setStartDestination(newStartDestination)
        // Assigning the graph after setting its start makes the controller open that screen.
        navController.graph = navGraph
    }
}
