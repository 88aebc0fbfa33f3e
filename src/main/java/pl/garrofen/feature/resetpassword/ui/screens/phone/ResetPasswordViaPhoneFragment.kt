/*
 * Renders ResetPasswordViaPhoneViewModel and forwards user input to it: the typed phone text, the
 * spinner choice and the next-button tap. The view model answers through LiveData: calling-code
 * loading, button state, the field error, the error dialog and navigation to either the catering
 * list or the confirmation screen. Observers are registered before viewModel.onViewCreated runs,
 * so its first results are not missed.
 */
package pl.garrofen.feature.resetpassword.ui.screens.phone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.dialog.AppDialog
import pl.garrofen.base.ui.error.resolveErrorMessage
import pl.garrofen.base.ui.string.RString
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentResetPasswordViaPhoneBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.model.FetchState

/** Reset password: pick the calling code, type the phone number, get a link by SMS. */
@AndroidEntryPoint(Fragment::class)
class ResetPasswordViaPhoneFragment : Hilt_ResetPasswordViaPhoneFragment(), ViewLifecycleOwner {

    @Inject
    lateinit var styleProvider: StyleProvider

    /**
     * inflate rather than bind, because onCreateView returns this binding's root.
     */
    private val binding by viewBinding(FragmentResetPasswordViaPhoneBinding::inflate)
    private val viewModel: ResetPasswordViaPhoneViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        styleProvider.styleToolbar(binding.toolbar)
        binding.toolbar.setOnLeftActionClick { findNavController().popBackStack() }
        // Every edit is sent; a null Editable becomes an empty string.
        binding.phoneInput.doAfterTextChanged { viewModel.onPhoneInputChanged(it?.toString().orEmpty()) }
        binding.nextButton.setOnClickListener { viewModel.onNextButtonClicked() }
        // The progress view follows this fetch state, but isButtonLoading writes it too, so
        // whichever emits last wins.
        viewModel.callingCodesFetchState.observeBy { state ->
            binding.progress.isVisible = state is FetchState.Progress
            binding.errorText.isVisible = state is FetchState.Error
            when (state) {
                is FetchState.Success -> showCallingCodes(state.result)
                is FetchState.Error -> binding.errorText.text = state.cause.resolveErrorMessage().get(requireContext())
                is FetchState.Progress -> Unit
            }
        }
        viewModel.isButtonEnabled.observeBy { binding.nextButton.isEnabled = it }
        viewModel.isButtonLoading.observeBy { binding.progress.isVisible = it }
        // An explicit nullable Observer, so a null message clears the error on the layout.
        viewModel.phoneInputErrorMessage.observe(viewLifecycleOwner, Observer<RString?> {
            binding.phoneInputLayout.error = it?.get(requireContext())
        })
        // Each emission opens a new dialog titled with the reset screen's title.
        viewModel.showErrorDialog.observeBy {
            AppDialog.closeOnlyPopup(
                requireContext(), getString(R.string.passwordresetTitle), it.get(requireContext()), styleProvider.mainColor
            )
        }
        viewModel.navigateToCateringList.observeBy {
            // The list goes as an array of Parcelable UiUserCatering under userCaterings, the
            // argument name the destination must read.
            findNavController().navigate(
                R.id.action_resetPasswordViaPhoneFragment_to_selectCateringFragment,
                bundleOf("userCaterings" to it.toTypedArray())
            )
        }
        viewModel.navigateToResetPasswordConfirmation.observeBy {
            findNavController().navigate(R.id.action_resetPasswordViaPhoneFragment_to_resetPasswordConfirmationFragment)
        }
        // Called after all observers are attached, so its first emissions reach them.
        viewModel.onViewCreated(requireContext())
        // Logged on first creation only, not after recreation.
        if (savedInstanceState == null) viewModel.logRecoverPasswordEvents()
    }

    private fun showCallingCodes(data: ResetPasswordViaPhoneViewModel.CallingCodeSuccessData) {
        val codes = data.callingCodes
        // The spinner shows only the calling codes; position N matches codes[N].
        binding.callingCodeSpinner.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, codes.map { it.countryCallingCode })
        binding.callingCodeSpinner.setSelection(codes.indexOf(data.selected))
        // Reported here because the listener below is set only after setSelection.
        viewModel.onCallingCodeSelected(data.selected)
        binding.callingCodeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // position indexes codes directly since the adapter was built from the same list in
            // the same order.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
                viewModel.onCallingCodeSelected(codes[position])

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }
}
