/*
 * Builds the navigation from the reward list to the reward details, carrying the chosen reward as
 * a Parcelable argument.
 */
package pl.garrofen.feature.loyaltyrewards.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import pl.garrofen.R
import pl.garrofen.feature.loyaltyrewards.network.model.UiLoyaltyReward

/** Hand-written Safe-Args directions of loyaltyRewardsFragment (nav graph loyalty_program). */
object LoyaltyRewardsFragmentDirections {
    fun actionLoyaltyRewardsFragmentToLoyaltyRewardDetailsFragment(reward: UiLoyaltyReward): NavDirections =
        object : NavDirections {
            override fun getActionId() = R.id.actionLoyaltyRewardsFragmentToLoyaltyRewardDetailsFragment
            // Read back under the same key by LoyaltyRewardDetailsFragmentArgs.fromBundle.
            override fun getArguments(): Bundle = bundleOf("reward" to reward)
        }
}
