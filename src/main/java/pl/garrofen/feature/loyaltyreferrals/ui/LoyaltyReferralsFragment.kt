/*
 * Shows the referred people as a paged list. The view model's PagedList feeds the adapter, and its
 * fetch state drives the refresh spinner and swaps the list for the error view on failure or when
 * there are no pages. A swipe asks the view model to refresh, which starts a new data source and
 * so a new PagedList and state stream.
 */
package pl.garrofen.feature.loyaltyreferrals.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.view.errorview.ErrorViewIcon
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentLoyaltyReferralsBinding
import pl.garrofen.feature.common.loyalty.LoyaltyViewsUtils
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.loyaltyreferrals.ui.adapter.LoyaltyReferralListAdapter
import pl.garrofen.feature.sharedpreferences.AppPreferences

/** The people the user referred, paged, with pull-to-refresh and an empty or error state. */
@AndroidEntryPoint(Fragment::class)
class LoyaltyReferralsFragment : Hilt_LoyaltyReferralsFragment(R.layout.fragment_loyalty_referrals), ViewLifecycleOwner {

    /**
     * Passed to the adapter for formatting the points.
     */
    @Inject lateinit var appPreferences: AppPreferences
    /**
     * Receives the cause of every failed fetch.
     */
    @Inject lateinit var errorHandler: ErrorHandler
    @Inject lateinit var styleProvider: StyleProvider
    /**
     * Passed to the adapter, which uses it to show the points.
     */
    @Inject lateinit var viewsUtils: LoyaltyViewsUtils

    /**
     * Scoped to this fragment, so the paged list and its source outlive view recreation.
     */
    private val viewModel by viewModels<LoyaltyReferralsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentLoyaltyReferralsBinding.bind(view)
        // A fresh adapter is made for each view, and the observers below feed it.
        val referralsAdapter = LoyaltyReferralListAdapter(appPreferences, viewsUtils)
        binding.toolbar.setOnLeftActionClick { requireActivity().onBackPressed() }
        styleProvider.styleToolbar(binding.toolbar)
        binding.referralsRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.referralsRecycler.adapter = referralsAdapter
        // refresh invalidates the current data source, and the factory then creates a new one from
        // the first page.
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }
        // observeBy comes from the ViewLifecycleOwner interface this fragment implements.
        observeBy(viewModel.pagedReferrals, referralsAdapter::submitList)
        // Each new fetch state is rendered as it arrives.
        observeBy(viewModel.referralsFetchState) { render(binding, it) }
    }

    private fun render(binding: FragmentLoyaltyReferralsBinding, state: PagedFetchState) = with(binding) {
        // The spinner stays on while either the first or a later page loads, and goes off for
        // every other state.
        swipeRefresh.isRefreshing = state == PagedFetchState.InitialFetchInProgress ||
            state == PagedFetchState.AdditionalFetchInProgress
        when (state) {
            is PagedFetchState.InitialFetchFailed -> {
                // When the first page fails, the list is hidden behind the error view and the
                // cause goes to the handler.
                showError(binding, R.string.globalerrorsdataFetchFailed, ErrorViewIcon.ERROR)
                errorHandler.makeError(state.cause)
            }
            is PagedFetchState.InitialFetchSuccess -> if (state.totalPages == 0) {
                showError(binding, R.string.loyaltyProgramnoReferrals, ErrorViewIcon.EMPTY_LIST)
            } else {
                referralsRecycler.isVisible = true
                errorView.isVisible = false
            }
            is PagedFetchState.AdditionalFetchError -> errorHandler.makeError(state.cause)
            else -> Unit
        }
    }

    /**
     * Hides the list and shows the error view with the given message and icon.
     */
    private fun showError(binding: FragmentLoyaltyReferralsBinding, message: Int, icon: ErrorViewIcon) = with(binding) {
        referralsRecycler.isVisible = false
        errorView.isVisible = true
        errorView.setMessage(message, icon)
    }
}
