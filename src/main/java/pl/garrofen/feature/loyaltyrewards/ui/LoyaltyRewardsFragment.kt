/*
 * Shows the paged loyalty rewards list and reacts to fetch states from the view model.
 * onViewCreated sets up the toolbar, recycler, swipe refresh and styling before it starts
 * observing, so the adapter is attached when the first list arrives. Paged lists go straight to
 * the adapter. Each PagedFetchState toggles the refresh spinner, the recycler and the error view,
 * and passes failures to the error handler. Pulling to refresh asks the view model to fetch again,
 * and tapping a reward opens its details screen with that reward as the argument.
 */
package pl.garrofen.feature.loyaltyrewards.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import pl.garrofen.R
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.safeNavigate
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.view.errorview.ErrorViewIcon
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentLoyaltyRewardsBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.loyalty.LoyaltyViewsUtils
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.loyaltyrewards.network.model.UiLoyaltyReward
import pl.garrofen.feature.loyaltyrewards.ui.adapter.LoyaltyRewardListAdapter
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.decorator.SimpleLinearDecorator
import pl.garrofen.utils.getDimenPixel

@AndroidEntryPoint(Fragment::class)
class LoyaltyRewardsFragment : Hilt_LoyaltyRewardsFragment(), ViewLifecycleOwner {

    private val binding by viewBinding(FragmentLoyaltyRewardsBinding::inflate)
    private val viewModel by viewModels<LoyaltyRewardsViewModel>()

    @Inject lateinit var appPreferences: AppPreferences
    @Inject lateinit var errorHandler: ErrorHandler
    @Inject lateinit var styleProvider: StyleProvider
    @Inject lateinit var viewsUtils: LoyaltyViewsUtils

    /**
     * Lazy, so it is built on first use, after the injected fields have been set; item clicks lead
     * to navigation.
     */
    private val rewardsAdapter: LoyaltyRewardListAdapter by lazy {
        LoyaltyRewardListAdapter(
                appPreferences = appPreferences,
                viewsUtils = viewsUtils,
                onRewardItemClick = { reward -> onRewardItemClicked(reward) }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view comes from the binding delegate, not from the given inflater and container.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRewardsRecycler()
        setupSwipeRefresh()
        styleViews()
        // Runs last so the adapter and views set up above are ready when the first values are
        // delivered.
        observeRewards()
    }

    private fun onRewardItemClicked(reward: UiLoyaltyReward) {
        navigateToRewardDetails(reward)
    }

    private fun observeRewards() {
        observeBy(viewModel.pagedRewards, rewardsAdapter::submitList)
        observeBy(viewModel.rewardsFetchState, ::renderRewardsFetchState)
    }

    private fun renderRewardsFetchState(state: PagedFetchState) {
        binding.run {
            when (state) {
                // The swipe refresh spinner is the only progress indicator, for both initial and
                // later fetches.
                PagedFetchState.InitialFetchInProgress -> swipeRefresh.isRefreshing = true
                is PagedFetchState.InitialFetchFailed -> {
                    swipeRefresh.isRefreshing = false
                    // When the first page fails, the list is hidden and the error view shows a
                    // general fetch message, while the cause also goes to errorHandler.
                    rewardsRecycler.isVisible = false
                    errorView.isVisible = true
                    errorView.setMessage(R.string.globalerrorsdataFetchFailed, ErrorViewIcon.ERROR)

                    errorHandler.makeError(state.cause)
                }
                is PagedFetchState.InitialFetchSuccess -> {
                    swipeRefresh.isRefreshing = false
                    // Emptiness is judged by totalPages from the first response, not by item
                    // count. A totalPages of 0 shows the no-rewards message, and any other value
                    // shows the recycler and hides the error view.
                    val listEmpty = state.totalPages == 0
                    rewardsRecycler.isVisible = listEmpty.not()
                    errorView.isVisible = listEmpty
                    if (listEmpty) {
                        errorView.setMessage(R.string.loyaltyProgramnoRewards, ErrorViewIcon.EMPTY_LIST)
                    }
                }
                PagedFetchState.AdditionalFetchInProgress -> swipeRefresh.isRefreshing = true
                PagedFetchState.AdditionalFetchSuccess -> swipeRefresh.isRefreshing = false
                is PagedFetchState.AdditionalFetchError -> {
                    // If a later page fails, the items already loaded stay visible and only the
                    // error is reported.
                    swipeRefresh.isRefreshing = false
                    errorHandler.makeError(state.cause)
                }
            }
        }
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            // The spinner is not cleared here; it stops only when a later fetch state arrives.
            viewModel.fetchPageData()
        }
    }

    private fun setupRewardsRecycler() {
        binding.rewardsRecycler.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = rewardsAdapter
            // Reads the medium vertical margin in pixels and passes it to the item decoration.
            val verticalMargin = getDimenPixel(R.dimen.vertical_margin_medium)
            addItemDecoration(SimpleLinearDecorator(verticalMargin))
        }
    }

    private fun setupToolbar() {
        binding.toolbar.setOnLeftActionClick {
            // The toolbar's left action works like the system back press.
            requireActivity().onBackPressed()
        }
    }

    private fun styleViews() {
        styleProvider.run {
            styleToolbar(binding.toolbar)
        }
    }

    private fun navigateToRewardDetails(reward: UiLoyaltyReward) {
        // Passes the clicked reward as the argument of the generated action to the details
        // fragment.
        findNavController().safeNavigate(
                LoyaltyRewardsFragmentDirections.actionLoyaltyRewardsFragmentToLoyaltyRewardDetailsFragment(
                        reward
                )
        )
    }

}
