/*
 * Logs the user in with the password, then loads the user panel before opening home. When
 * loginState reaches Success, onLoggedIn is called; when userPanelFetchState reaches Success,
 * HomeActivity opens. Both states share showState, so the progress bar stays up from the first
 * request until the panel arrives or an error shows. A deep link's colour replaces the usual
 * toolbar styling.
 */
package pl.garrofen.feature.login.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.base.ui.error.resolveErrorMessage
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentLoginPasswordBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.login.ui.model.LoginPasswordViewModel
import pl.garrofen.feature.main.HomeActivity

/** The password for the login at the chosen catering; once logged in and the user panel saved, home opens. */
@AndroidEntryPoint(Fragment::class)
class LoginPasswordFragment : Hilt_LoginPasswordFragment(), ViewLifecycleOwner {

    @Inject
    lateinit var styleProvider: StyleProvider

    private val binding by viewBinding(FragmentLoginPasswordBinding::inflate)
    private val viewModel: LoginPasswordViewModel by viewModels()
    private val args: LoginPasswordFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setToolbarTitle(args.login)
        args.deepLinkData?.let {
            // Color.parseColor throws IllegalArgumentException on text it cannot parse. The ?:
            // branch runs only when there is no deep link.
            binding.toolbar.leftActionIcon.setColorFilter(Color.parseColor(it.deepLinkBackgroundColor))
        } ?: styleProvider.styleToolbar(binding.toolbar)
        binding.toolbar.setOnLeftActionClick { findNavController().popBackStack() }
        binding.loginButton.setOnClickListener {
            // The password is sent untrimmed, exactly as typed.
            viewModel.login(args.login, binding.passwordInput.text.toString(), args.endpointUrl)
        }
        viewModel.loginState.observeBy { state ->
            showState(state)
            if (state is FetchState.Success) viewModel.onLoggedIn()
        }
        viewModel.userPanelFetchState.observeBy { state ->
            showState(state)
            if (state is FetchState.Success) openHome()
        }
    }

    private fun showState(state: FetchState<*>) {
        // Every state but Error shows the progress bar and disables the button, so a successful
        // login still shows progress while the panel loads.
        binding.progress.isVisible = state !is FetchState.Error
        binding.loginButton.isEnabled = state is FetchState.Error
        binding.loginError.isVisible = state is FetchState.Error
        if (state is FetchState.Error) binding.loginError.text = state.cause.resolveErrorMessage().get(requireContext())
    }

    private fun openHome() {
        // NEW_TASK with CLEAR_TASK empties the task, so back from home cannot return to login.
        // finish closes this activity as well.
        startActivity(
            Intent(requireContext(), HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        requireActivity().finish()
    }
}
