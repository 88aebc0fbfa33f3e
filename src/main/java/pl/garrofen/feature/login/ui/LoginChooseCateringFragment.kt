/*
 * Shows the caterings a login belongs to, taken from the navigation arguments, and moves on to the
 * password screen once one is tapped. The tap goes from the adapter's callback to the view model,
 * and navigation happens only when the view model's navigateToPasswordInput stream emits. That
 * navigation carries the chosen catering's endpointUrl together with the login and the optional
 * deep-link data. The arguments are copied into fields in onViewCreated before the toolbar is set
 * up, because the toolbar's look depends on whether deep-link data is present.
 */
package pl.garrofen.feature.login.ui

import android.graphics.Color
import androidx.fragment.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.base.ui.safeNavigate
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentLoginChooseCateringBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.login.ui.model.DeepLinkData
import pl.garrofen.feature.login.ui.model.LoginChooseCateringFragmentViewModel
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering
import pl.garrofen.feature.resetpassword.ui.screens.selectcatering.adapter.UserCateringAdapter
import pl.garrofen.feature.sharedpreferences.AppPreferences

@AndroidEntryPoint(Fragment::class)
class LoginChooseCateringFragment : Hilt_LoginChooseCateringFragment(), ViewLifecycleOwner {

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var styleProvider: StyleProvider

    private val binding by viewBinding(FragmentLoginChooseCateringBinding::inflate)
    private val viewModel: LoginChooseCateringFragmentViewModel by viewModels()
    private val args: LoginChooseCateringFragmentArgs by navArgs()
    /**
     * Set in onViewCreated; reading it or login before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var caterings: List<UiUserCatering>
    lateinit var login: String
    /**
     * Created on first use in setupCateringsRecycler; the click routes through the view model
     * instead of navigating directly.
     */
    private val userCateringsAdapter: UserCateringAdapter by lazy {
        UserCateringAdapter {
            viewModel.navigateToPasswordInput(it)
        }
    }
    private var deepLinkData: DeepLinkData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setupToolbar and before any navigation, since both read the fields
        // filled here.
        caterings = args.userCaterings.toList()
        login = args.userLogin
        deepLinkData = args.deepLinkData
        setupCateringsRecycler()
        setupToolbar()
        userCateringsAdapter.submitList(caterings)
        // Each catering the view model emits triggers one navigation to the password screen.
        viewModel.navigateToPasswordInput.observeBy {
            navigateToPasswordInput(it)
        }
    }

    private fun setupCateringsRecycler() {
        binding.userCateringsRecycler.adapter = userCateringsAdapter
    }

    private fun navigateToPasswordInput(catering: UiUserCatering) {
        // The catering's endpointUrl becomes the address that the password screen's login is sent
        // to.
        val directions =
            LoginChooseCateringFragmentDirections.actionLoginChooseCateringFragmentToLoginPasswordFragment(
                catering.endpointUrl,
                login,
                deepLinkData
            )
        findNavController().safeNavigate(directions)
    }

    private fun setupToolbar() {
        // The let block returns Unit, which is not null, so styleProvider is used only when
        // deepLinkData is null.
        deepLinkData?.let {
            // Color.parseColor accepts strings such as "#FF0000" and throws
            // IllegalArgumentException for an unrecognised colour.
            val backgroundColor = Color.parseColor(it.deepLinkBackgroundColor)
            binding.toolbar.leftActionIcon.setColorFilter(backgroundColor)
        } ?: styleProvider.styleToolbar(binding.toolbar)

        binding.toolbar.setOnLeftActionClick {
            // The back arrow behaves like the system back button.
            requireActivity().onBackPressed()
        }
    }
}
