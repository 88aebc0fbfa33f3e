/*
 * Shows one news item or discount offer, picked by the navigation arguments. After the view is
 * created, the fragment sets up the toolbar, hands the news id to the view model and observes its
 * fetch state. Each state switches between the progress bar, the content layout and the error
 * view. The NewsDetailsType from the arguments decides the toolbar title, whether the date is
 * shown and which error message appears.
 */
package pl.garrofen.feature.newsdetails.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.R
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.view.errorview.ErrorViewIcon
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentNewsDetailsBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsType
import pl.garrofen.feature.newsdetails.ui.model.UiNewsDetails
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class NewsDetailsFragment : Hilt_NewsDetailsFragment(), ViewLifecycleOwner {

    @Inject
    lateinit var errorHandler: ErrorHandler

    @Inject
    lateinit var styleProvider: StyleProvider

    private val binding: FragmentNewsDetailsBinding by viewBinding(FragmentNewsDetailsBinding::bind)

    /**
     * Lazy because the arguments can only be read once the fragment exists; requireArguments
     * throws if none were supplied.
     */
    private val newsDetailsArgs: NewsDetailsArgs by lazy {
        NewsDetailsFragmentArgs.fromBundle(requireArguments()).newsDetailsArgs
    }

    private val viewModel: NewsDetailsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    /**
     * The toolbar is set up first, and the news id is passed to the view model before its fetch
     * state is observed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        setNewsIdToFetch()
        styleViews()
        observeNewsDetailsFetchState()
        viewModel.logNewsDetailsEvents()
    }

    private fun setNewsIdToFetch() {
        viewModel.setNewsId(newsDetailsArgs.newsId)
    }

    private fun setupToolbar() {
        // For NEWS the toolbar keeps whatever title it already has; only DISCOUNTS replaces it
        // with the special-offers string.
        when (newsDetailsArgs.newsDetailsType) {
            NewsDetailsType.NEWS -> {
            }

            NewsDetailsType.DISCOUNTS -> {
                binding.toolbar.setToolbarTitle(requireContext().getString(R.string.discountspecialOffers))
            }
        }
        binding.toolbar.setOnLeftActionClick {
            navigationGoUp()
        }
    }

    private fun navigationGoUp() {
        // Going up uses the activity's back handling, not a navigation controller.
        requireActivity().onBackPressed()
    }

    private fun observeNewsDetailsFetchState() {
        observeBy(viewModel.newsDetailsFetchState) { newsDetailsFetchState ->
            renderUiFetchState(newsDetailsFetchState)
        }
    }

    private fun assignDataToUi(news: UiNewsDetails) {
        with(binding) {
            // Glide loads the image into the image view, scaled with centerInside. The same
            // placeholder drawable is shown while loading and when loading fails.
            Glide.with(newsDetailsImageView)
                .load(news.image).centerInside()
                .placeholder(R.drawable.placeholder_news_list)
                .error(R.drawable.placeholder_news_list)
                .into(newsDetailsImageView)
            newsTitleTextView.text = news.name
            // The date's visibility is set in both branches, so the view's state always matches
            // the type: NEWS shows it, DISCOUNTS hides it.
            when (newsDetailsArgs.newsDetailsType) {
                NewsDetailsType.NEWS -> {
                    newsDateTextView.visibility = View.VISIBLE
                    newsDateTextView.text = news.date
                }

                NewsDetailsType.DISCOUNTS -> {
                    newsDateTextView.visibility = View.GONE
                }
            }
            // The news content is rendered in a web view rather than a text view.
            newsWebView.setContent(news.content)
        }
    }

    private fun renderUiFetchState(fetchState: FetchState<UiNewsDetails>) {
        when (fetchState) {
            is FetchState.Progress -> {
                // Progress hides both the content and the error view, so a retry after an error
                // clears the old message.
                binding.progressBar.visibility = View.VISIBLE
                binding.newsDetailsChildLayout.visibility = View.GONE
                binding.errorView.visibility = View.GONE
            }

            is FetchState.Success -> {
                // Success does not touch the error view, so the error view is hidden only if a
                // Progress state came first.
                binding.progressBar.visibility = View.GONE
                binding.newsDetailsChildLayout.visibility = View.VISIBLE
                assignDataToUi(fetchState.result)
            }

            is FetchState.Error -> {
                binding.progressBar.visibility = View.GONE
                binding.newsDetailsChildLayout.visibility = View.GONE
                // The error handler gets the cause first. The inline error view then shows a
                // message chosen by the type, with the error icon.
                errorHandler.makeError(fetchState.cause)
                binding.errorView.setMessage(
                    when (newsDetailsArgs.newsDetailsType) {
                        NewsDetailsType.NEWS -> {
                            R.string.newserrorsnewsDetailsFetchError
                        }

                        NewsDetailsType.DISCOUNTS -> {
                            R.string.discounterrorsdiscountFetailsFetchFailed
                        }
                    },
                    icon = ErrorViewIcon.ERROR
                )
                binding.errorView.visibility = View.VISIBLE
            }
        }
    }

    private fun styleViews() {
        with(styleProvider) {
            // The with block makes the StyleProvider's style extensions callable on the toolbar
            // and the progress bar.
            binding.toolbar.styleToolbar()
            binding.progressBar.styleProgressBar()
        }
    }
}
