/*
 * Shows the company's logo, its contact data as one block of text and a static map image of its
 * address. The view model feeds the screen two ways: contactFetchState goes through render, and an
 * InitUi event from eventFlow goes straight to showContact. Both paths end in showContact, which
 * shows the content and hides the progress bar. Only render handles the progress and error states.
 * The logo is loaded at view creation, apart from either path.
 */
package pl.garrofen.feature.contact.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import pl.garrofen.R
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.view.errorview.ErrorViewIcon
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentContactBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.contact.ui.model.UiContact

/** The company's logo, contact data, address and a map of it (ContactActivity's screen). */
@AndroidEntryPoint(Fragment::class)
class ContactFragment : Hilt_ContactFragment(), ViewLifecycleOwner {

    @Inject
    lateinit var errorHandler: ErrorHandler

    @Inject
    lateinit var styleProvider: StyleProvider

    private val binding by viewBinding(FragmentContactBinding::bind)

    private val viewModel: ContactViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        styleProvider.styleToolbar(binding.toolbar)
        styleProvider.styleProgressBar(binding.progressBar)
        binding.toolbar.setOnLeftActionClick { requireActivity().onBackPressedDispatcher.onBackPressed() }
        // Loaded once per view, whatever the fetch state; Glide ties the request to the view's
        // lifecycle.
        Glide.with(binding.companyLogo).load(viewModel.companyLogo).into(binding.companyLogo)
        // Logged in: the fetch state; otherwise the stored company data comes as an event.
        observeBy(viewModel.contactFetchState, ::render)
        // Collected in the view's lifecycle scope, so collection stops when the view is destroyed
        // and starts again with the next view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is ContactViewModel.ContactEvent.InitUi -> showContact(event.data)
                }
            }
        }
        // Runs on each view creation, so it runs again after the view is recreated.
        viewModel.logContactEvents()
    }

    private fun render(fetchState: FetchState<UiContact>) {
        // Progress shows only the progress bar, and Error shows only the error view. Success hides
        // both, and Error leaves the content's visibility as it was.
        binding.progressBar.isVisible = fetchState is FetchState.Progress
        binding.errorView.isVisible = fetchState is FetchState.Error
        when (fetchState) {
            is FetchState.Progress -> binding.contactContent.isVisible = false
            is FetchState.Success -> showContact(fetchState.result)
            is FetchState.Error -> {
                // The cause goes to the shared handler before the screen shows its own fixed
                // message.
                errorHandler.makeError(fetchState.cause)
                binding.errorView.setMessage(R.string.contacterrorscontactFetchFailed, ErrorViewIcon.ERROR)
            }
        }
    }

    /**
     * Also serves the InitUi event, which bypasses render, so it hides the progress bar itself.
     */
    private fun showContact(contact: UiContact) = with(contact) {
        binding.progressBar.isVisible = false
        binding.contactContent.isVisible = true
        // listOfNotNull drops null channels and the outer filter drops blank ones. Street and city
        // are joined first: street "Long 5" with city "" gives "Long 5", and two blanks give "",
        // which the outer filter removes. The remaining entries go one per line.
        binding.contactDetails.text = listOfNotNull(
            phone, email, website, facebook, instagram, youtube, whatsapp, tiktok, messenger, dietician,
            listOf(street, city).filter(String::isNotBlank).joinToString(", "), openHours, contactData
        ).filter(String::isNotBlank).joinToString("\n")
        val mapShown = latitude != null && longitude != null
        binding.map.isVisible = mapShown
        // The test repeats mapShown because a Boolean variable does not smart-cast latitude and
        // longitude to Double for provideURL.
        if (latitude != null && longitude != null) {
            Glide.with(binding.map)
                .load(MapUrlProvider.provideURL(latitude, longitude, MAP_WIDTH, MAP_HEIGHT))
                .into(binding.map)
        }
    }

    private companion object {
        // Pixels; the Static Maps API serves at most 640 a side.
        const val MAP_WIDTH = 640
        /**
         * The height is half the width, giving a 640 by 320 image.
         */
        const val MAP_HEIGHT = 320
    }
}
