/*
 * Opens the document named by the "clause" argument. When "isExternal" is set, it fires an
 * ACTION_VIEW intent, leaves this destination and returns before any view is bound. Otherwise it
 * styles the toolbar and loads the address into the WebView.
 */
package pl.garrofen.feature.loyaltyprogram.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.FragmentInformationClauseBinding

/**
 * A company document at a web address: shown in the app, or (a PDF, isExternal) handed to an app
 * outside, after which this screen closes.
 */
@AndroidEntryPoint(Fragment::class)
class InformationClauseFragment : Hilt_InformationClauseFragment(R.layout.fragment_information_clause) {

    /**
     * Only used in the in-app branch, to style the toolbar.
     */
    @Inject lateinit var styleProvider: StyleProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the key that LoyaltyProgramFragmentDirections writes. A missing argument becomes
        // an empty string rather than null.
        val clause = requireArguments().getString("clause").orEmpty()
        if (requireArguments().getBoolean("isExternal")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clause)))
            // Pops this destination at once, so coming back from the other app does not land on an
            // empty screen.
            findNavController().navigateUp()
            // Stops here, so the layout is never bound for an external document.
            return
        }
        FragmentInformationClauseBinding.bind(view).apply {
            // The back arrow goes through the activity's own back handling.
            toolbar.setOnLeftActionClick { requireActivity().onBackPressed() }
            styleProvider.styleToolbar(toolbar)
            webView.loadUrl(clause)
        }
    }
}
