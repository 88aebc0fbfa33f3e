/*
 * Shows the paged news list and switches its progress bar, list and error view to match the fetch
 * states published by the view model. onViewCreated styles and wires the views before it starts
 * observing, so the adapter and the refresh listener already exist when the first list or state
 * arrives. Tapping an item opens the details screen with a NEWS-type argument. Pulling to refresh
 * asks the view model to reload.
 */
package pl.garrofen.feature.news.ui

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
import pl.garrofen.databinding.FragmentNewsBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.common.model.PagedFetchState.AdditionalFetchError
import pl.garrofen.feature.common.model.PagedFetchState.AdditionalFetchInProgress
import pl.garrofen.feature.common.model.PagedFetchState.AdditionalFetchSuccess
import pl.garrofen.feature.common.model.PagedFetchState.InitialFetchFailed
import pl.garrofen.feature.common.model.PagedFetchState.InitialFetchInProgress
import pl.garrofen.feature.common.model.PagedFetchState.InitialFetchSuccess
import pl.garrofen.feature.news.ui.adapter.NewsAdapter
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsType

@AndroidEntryPoint(Fragment::class)
class NewsFragment : Hilt_NewsFragment(), ViewLifecycleOwner {

    @Inject
    lateinit var errorHandler: ErrorHandler

    @Inject
    lateinit var styleProvider: StyleProvider

    private val binding by viewBinding(FragmentNewsBinding::bind)
    /**
     * Lazy, so requireContext is called only on first use, once the fragment is attached. Whatever
     * value the adapter passes on a click is wrapped in NewsDetailsArgs.
     */
    private val pagedAdapter by lazy {
        NewsAdapter(requireContext()) {
            findNavController().safeNavigate(
                NewsFragmentDirections.actionNewsFragmentToNewsDetailsFragment(
                    NewsDetailsArgs(it, NewsDetailsType.NEWS)
                )
            )
        }
    }

    private val viewModel: NewsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        styleViews()
        initRecyclerView()
        initSwipeRefresh()
        observeNewsList()
        observeNewsFetchState()
        viewModel.logNewsEvents()
    }

    private fun observeNewsList() {
        // Each new paged list published by the view model is handed straight to the adapter.
        viewModel.pagedNewsList.observeBy(pagedAdapter::submitList)
    }

    private fun observeNewsFetchState() {
        viewModel.pagedNewsFetchStatus.observeBy(::renderFetchState)
    }

    /**
     * Initial-load states decide which of the progress bar, list and error view are visible.
     * Additional-page states change only the progress bar and report errors, so items already
     * loaded stay on screen.
     */
    internal fun renderFetchState(pagedSourceState: PagedFetchState) {
        when (pagedSourceState) {
            InitialFetchInProgress -> {
                // The swipe indicator is cleared, so only the full-screen progress bar shows
                // during an initial load.
                binding.newsSwipeRefresh.isRefreshing = false
                binding.progressBar.isVisible = true
                binding.newsRecyclerView.isVisible = false
                binding.newsErrorView.isVisible = false
            }
            is InitialFetchSuccess -> {
                binding.newsSwipeRefresh.isRefreshing = false
                binding.progressBar.isVisible = false
                binding.newsRecyclerView.isVisible = true
                // For example, a response with totalPages 0 sets the empty-list message and shows
                // the error view. Any other count hides it.
                val totalPages = pagedSourceState.totalPages
                // Zero pages means no news: the empty list stays visible beneath an empty-state
                // message. Otherwise the error view is hidden, as the in-progress state may never
                // be seen before this one.
                if (totalPages == 0) {
                    binding.newsErrorView.setMessage(R.string.newserrorsnoNews, ErrorViewIcon.EMPTY_LIST)
                }
                binding.newsErrorView.isVisible = totalPages == 0
            }
            is InitialFetchFailed -> {
                binding.progressBar.isVisible = false
                binding.newsRecyclerView.isVisible = false
                binding.newsErrorView.isVisible = true
                binding.newsErrorView.setMessage(R.string.newserrorsnewsFetchError, ErrorViewIcon.ERROR)
                // Besides the inline error view, the cause is also passed to the shared error
                // handler.
                errorHandler.makeError(pagedSourceState.cause)
            }
            // Starting a further page changes nothing on screen.
            AdditionalFetchInProgress -> Unit
            AdditionalFetchSuccess -> binding.progressBar.isVisible = false
            is AdditionalFetchError -> {
                // A failed further page hides the progress bar and keeps the list that has already
                // loaded.
                binding.progressBar.isVisible = false
                errorHandler.makeError(pagedSourceState.cause)
            }
        }
    }

    private fun initRecyclerView() {
        // With no orientation given, LinearLayoutManager lays the news out as a vertical list.
        binding.newsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.newsRecyclerView.adapter = pagedAdapter
    }

    private fun initSwipeRefresh() {
        binding.newsSwipeRefresh.setOnRefreshListener {
            // The swipe indicator stays on until renderFetchState receives an initial-load state.
            viewModel.refresh()
        }
    }

    private fun styleViews() {
        styleProvider.styleProgressBar(binding.progressBar)
        // Clips the list's drawing to its outline, so items do not draw past the view's background
        // shape.
        binding.newsRecyclerView.clipToOutline = true
    }
}
