/*
 * Shows the loyalty program screen as one scrolling list, with a header row above a paged list of
 * point activity, both fed by LoyaltyProgramViewModel. onViewCreated sets up the toolbar, the
 * RecyclerView, pull-to-refresh and styling, and then starts observing two streams. Paged
 * activities go straight to the activity adapter. The combined fetch state drives the header row,
 * the refresh spinner and the error view. Buttons in the header call back into the navigation
 * methods for rewards, referrals and the regulations document.
 */
package pl.garrofen.feature.loyaltyprogram.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.data.DocumentType
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.view.errorview.ErrorViewIcon
import pl.garrofen.base.ui.view.webview.UrlHelper
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.base.ui.safeNavigate
import pl.garrofen.databinding.FragmentLoyaltyProgramBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.model.CombinedFetchState
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyProgramHeader
import pl.garrofen.feature.loyaltyprogram.ui.adapter.LoyaltyActivityListAdapter
import pl.garrofen.feature.loyaltyprogram.ui.adapter.LoyaltyProgramHeaderListAdapter
import pl.garrofen.feature.sharedpreferences.AppPreferences

@AndroidEntryPoint(Fragment::class)
class LoyaltyProgramFragment : Hilt_LoyaltyProgramFragment(), ViewLifecycleOwner {

    @Inject
    lateinit var errorHandler: ErrorHandler

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var styleProvider: StyleProvider

    private val viewModel: LoyaltyProgramViewModel by viewModels()

    private val binding by viewBinding(FragmentLoyaltyProgramBinding::bind)

    /**
     * Created lazily so that the injected styleProvider and appPreferences are already set when it
     * is first read in onViewCreated.
     */
    private val topContentAdapter by lazy {
        LoyaltyProgramHeaderListAdapter(
            styleProvider,
            appPreferences,
            ::navigateToRewards,
            ::navigateToReferrals,
            ::navigateToRegulations,
        )
    }

    private val activityAdapter by lazy { LoyaltyActivityListAdapter(appPreferences) }

    /**
     * The header adapter comes first, so its row sits at position 0 above the activity items and
     * both scroll together in one RecyclerView.
     */
    private val concatPageAdapter by lazy { ConcatAdapter(topContentAdapter, activityAdapter) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupPointsActivityRecycler()
        setupSwipeRefresh()
        styleViews()
        // Observation starts after the recycler has its adapter, so the first delivered list and
        // header have somewhere to go.
        observePageDataFetchState()
        // Runs on every view creation, so coming back to this screen from the back stack logs the
        // events again.
        viewModel.logLoyaltyProgramEvents()
    }

    private fun observePageDataFetchState() {
        observeBy(viewModel.pagedLoyaltyActivities, activityAdapter::submitList)
        observeBy(viewModel.pageDataFetchState, ::renderPageDataFetchState)
    }

    private fun renderPageDataFetchState(state: CombinedFetchState<UiLoyaltyProgramHeader>) {
        with(binding) {
            // listOfNotNull turns a missing header into an empty list, so the header adapter holds
            // zero or one row. It is submitted before the when, so every state, failures included,
            // updates the header.
            topContentAdapter.submitList(listOfNotNull(state.nullableResult))

            when (state) {
                is CombinedFetchState.InitialFetchInProgress -> swipeRefresh.isRefreshing = true
                is CombinedFetchState.InitialFetchSuccess -> {
                    swipeRefresh.isRefreshing = false
                    pageRecycler.visibility = View.VISIBLE
                    errorView.visibility = View.GONE
                    // Only the initial success scrolls to the top. Additional fetches leave the
                    // scroll position alone.
                    scrollToTopAfterInsertingHeader()
                }

                is CombinedFetchState.InitialFetchFailed -> {
                    swipeRefresh.isRefreshing = false
                    pageRecycler.visibility = View.GONE
                    errorView.visibility = View.VISIBLE
                    errorView.setMessage(
                        R.string.globalerrorsdataFetchFailed,
                        ErrorViewIcon.ERROR,
                    )
                    errorHandler.makeError(state.cause)
                }

                is CombinedFetchState.AdditionalFetchInProgress -> swipeRefresh.isRefreshing = true
                is CombinedFetchState.AdditionalFetchSuccess -> swipeRefresh.isRefreshing = false
                is CombinedFetchState.AdditionalFetchError -> {
                    swipeRefresh.isRefreshing = false
                    // A failed refresh keeps the current list visible and only reports the error,
                    // unlike the initial failure, which swaps the list for the error view.
                    errorHandler.makeError(state.cause)
                }
            }
        }
    }

    /**
     * Registers a one-shot observer that waits for the header adapter to report an insertion, then
     * unregisters itself and scrolls to the top so the new header row is visible. If no insertion
     * happens because the header row is already present, the observer stays registered until a
     * later insertion.
     */
    private fun scrollToTopAfterInsertingHeader() {
        topContentAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                topContentAdapter.unregisterAdapterDataObserver(this)
                binding.pageRecycler.scrollToPosition(0)
            }
        })
    }

    private fun setupSwipeRefresh() {
        // A pull refreshes both the header and the paged list. The spinner is then turned off by
        // the fetch states, not here.
        binding.swipeRefresh.setOnRefreshListener { viewModel.refreshPageData() }
    }

    private fun setupPointsActivityRecycler() = with(binding) {
        pageRecycler.layoutManager = LinearLayoutManager(requireContext())
        pageRecycler.adapter = concatPageAdapter
    }

    private fun setupToolbar() {
        binding.toolbar.setOnLeftActionClick {
            requireActivity().onBackPressed()
        }
    }

    private fun navigateToRewards() {
        findNavController().safeNavigate(LoyaltyProgramFragmentDirections.actionLoyaltyProgramFragmentToLoyaltyRewardsFragment())
    }

    private fun navigateToReferrals() {
        findNavController().safeNavigate(LoyaltyProgramFragmentDirections.actionLoyaltyProgramFragmentToLoyaltyReferralsFragment())
    }

    private fun navigateToRegulations() {
        // Takes the document whose code is LOYALTY_PROGRAM and falls back to an empty string when
        // none matches.
        val clause = appPreferences.companyStorage.documents
            .firstOrNull { it.code == DocumentType.LOYALTY_PROGRAM }?.document.orEmpty()
        // When getUrlInfo returns null, the method returns and nothing happens. Otherwise its
        // result is passed on as the isExternal navigation argument.
        val isExternal = UrlHelper.getUrlInfo(clause) ?: return
        findNavController().safeNavigate(
            LoyaltyProgramFragmentDirections.actionLoyaltyProgramFragmentToInformationClauseFragment(
                clause,
                isExternal
            )
        )
    }

    private fun styleViews() = with(binding) {
        styleProvider.styleToolbar(toolbar)
    }
}
