/*
 * Shows one reward taken from the navigation arguments: the name in the toolbar, the points cost
 * and the description. The arguments are read through a local Args class that pulls the Parcelable
 * from the "reward" key.
 */
package pl.garrofen.feature.loyaltyrewards.ui.details

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.FragmentLoyaltyRewardDetailsBinding
import pl.garrofen.feature.common.loyalty.LoyaltyViewsUtils
import pl.garrofen.feature.loyaltyrewards.network.model.UiLoyaltyReward
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.formatWithGroupSeparators

/** One reward: its name, points cost and description. */
@AndroidEntryPoint(Fragment::class)
class LoyaltyRewardDetailsFragment : Hilt_LoyaltyRewardDetailsFragment(R.layout.fragment_loyalty_reward_details) {

    /**
     * Supplies formatting settings for the points cost.
     */
    @Inject lateinit var appPreferences: AppPreferences
    /**
     * Styles the toolbar.
     */
    @Inject lateinit var styleProvider: StyleProvider
    /**
     * Shows the formatted points in the points view.
     */
    @Inject lateinit var viewsUtils: LoyaltyViewsUtils

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once when the view is created.
        val reward = LoyaltyRewardDetailsFragmentArgs.fromBundle(requireArguments()).reward
        FragmentLoyaltyRewardDetailsBinding.bind(view).apply {
            // The reward's name becomes the screen title.
            toolbar.setToolbarTitle(reward.name)
            toolbar.setOnLeftActionClick { requireActivity().onBackPressed() }
            styleProvider.styleToolbar(toolbar)
            // The points are formatted with group separators, the same way the list rows do it.
            viewsUtils.showPoints(points, reward.points.formatWithGroupSeparators(appPreferences))
            description.text = reward.description
        }
    }
}

/** Hand-written Safe-Args arguments of loyaltyRewardDetailsFragment. */
class LoyaltyRewardDetailsFragmentArgs(val reward: UiLoyaltyReward) {
    /**
     * "reward" is the key LoyaltyRewardsFragmentDirections writes. !! throws NullPointerException
     * when it is missing.
     */
    companion object {
        /**
         * getParcelable(String) is deprecated from API 33.
         */
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = LoyaltyRewardDetailsFragmentArgs(bundle.getParcelable<UiLoyaltyReward>("reward")!!)
    }
}
