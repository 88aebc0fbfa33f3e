/*
 * Reads the trimmed login when Next is pressed and branches on a build flag. In one branch the
 * view model looks up the caterings, and its result drives loading, the error text and navigation
 * to the catering list. In the other, navigation goes straight to the password screen. Forgot
 * password opens the phone reset screen.
 */
package pl.garrofen.feature.login.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.BuildConfig
import pl.garrofen.R
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentLoginBinding
import pl.garrofen.feature.login.ui.model.LoginViewModel

/**
 * Start of the login graph: takes the user's login. With several caterings in the app the catalog
 * lists the login's caterings to choose from; otherwise the password follows at once.
 */
@AndroidEntryPoint(Fragment::class)
class LoginFragment : Hilt_LoginFragment(R.layout.fragment_login), ViewLifecycleOwner {

    private val viewModel: LoginViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentLoginBinding.bind(view)
        // A function rather than a value, so each call reads the field's current text; "  user1 "
        // becomes "user1".
        val login = { binding.loginInput.text.toString().trim() }
        binding.nextButton.setOnClickListener {
            if (BuildConfig.MULTIPLE_CATERINGS) {
                viewModel.onNextClicked(login())
            } else {
                // The password screen gets a null endpointUrl here.
                findNavController().navigate(
                    R.id.action_loginFragment_to_loginPasswordFragment, LoginPasswordFragmentArgs(null, login()).toBundle()
                )
            }
        }
        binding.forgotPassword.setOnClickListener {
            findNavController().navigate(R.id.action_loginFragment_to_resetPasswordViaPhoneFragment)
        }
        // Next stays disabled while a lookup runs, so the button cannot start a second one.
        viewModel.isLoading.observeBy {
            binding.progress.isVisible = it
            binding.nextButton.isEnabled = !it
        }
        // A null message hides the error line.
        viewModel.errorMessage.observeBy {
            binding.loginError.isVisible = it != null
            binding.loginError.text = it?.get(requireContext())
        }
        // login() is read again here, so text edited during the lookup is the login passed on.
        viewModel.navigateToCaterings.observeBy {
            findNavController().navigate(
                R.id.action_loginFragment_to_loginChooseCateringFragment,
                LoginChooseCateringFragmentArgs(it.toTypedArray(), login()).toBundle()
            )
        }
    }
}
