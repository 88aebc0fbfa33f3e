/*
 * Edits the user's profile in a form of nine inputs keyed by UserProfileInputs. Each input sends
 * its text to the view model when it loses focus, and the view model's validations map sets or
 * clears the error shown on each input. The profile fetch fills the form, and the update state
 * drives the progress bar, the save button and the saved toast. save checks the inputs on screen
 * and stops on any error. Otherwise it sends a UiUpdateUserProfile whose invoice data is present
 * only while the invoice form is visible.
 */
package pl.garrofen.feature.userdata.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.databinding.FragmentUserDataBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.userdata.ui.model.UiUpdateUserProfile
import pl.garrofen.feature.userdata.ui.model.UiUserInvoiceData
import pl.garrofen.feature.userdata.ui.model.UiUserProfile
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputs

/** The user data form, hosted by UserDataActivity: filled from the profile, checked, saved. */
@AndroidEntryPoint(Fragment::class)
class UserDataFragment : Hilt_UserDataFragment() {

    private val binding by viewBinding(FragmentUserDataBinding::bind)
    /**
     * Scoped to this fragment, so the view model and its states outlive a view recreation.
     */
    private val viewModel: UserDataViewModel by viewModels()

    @Inject
    lateinit var errorHandler: ErrorHandler

    /**
     * Rebuilt from the current binding on every read, so it must only be read while the view
     * exists.
     */
    private val inputs
        get() = with(binding) {
            mapOf(
                UserProfileInputs.FIRST_NAME to firstNameInput, UserProfileInputs.LAST_NAME to lastNameInput,
                UserProfileInputs.EMAIL to emailInput, UserProfileInputs.PHONE to phoneInput,
                UserProfileInputs.COMPANY_NAME to companyNameInput, UserProfileInputs.NIP_NUMBER to nipNumberInput,
                UserProfileInputs.CITY to cityInput, UserProfileInputs.POST_CODE to postCodeInput,
                UserProfileInputs.ADDRESS to addressInput,
            )
        }

    /** The inputs on screen: the invoice ones only while the company shows the invoice form. */
    private val shownInputs
        get() = inputs.filterValues { it.parent != binding.invoiceDataForm || binding.invoiceDataForm.isVisible }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set first, since shownInputs and save read this visibility.
        binding.invoiceDataForm.isVisible = viewModel.isInvoiceDataFormEnabled()
        inputs.forEach { (key, input) ->
            input.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) viewModel.onInputFinished(key, input.text.toString())
            }
        }
        // Each input takes the error under its key or null, so a key missing from the map clears
        // that input's error.
        viewModel.validations.observe(viewLifecycleOwner) { errors ->
            inputs.forEach { (key, input) -> input.error = errors[key]?.get(requireContext()) }
        }
        viewModel.userProfileFetchState.observe(viewLifecycleOwner) { state ->
            binding.progressBar.isVisible = state is FetchState.Progress
            when (state) {
                is FetchState.Success -> fill(state.result)
                is FetchState.Error -> errorHandler.makeError(state.cause)
                is FetchState.Progress -> Unit
            }
        }
        viewModel.userProfileUpdateState.observe(viewLifecycleOwner) { state ->
            binding.progressBar.isVisible = state is FetchState.Progress
            // Disabled during an update so a second save cannot be sent before the first ends.
            binding.saveButton.isEnabled = state !is FetchState.Progress
            when (state) {
                is FetchState.Success -> Toast.makeText(requireContext(), R.string.userDatasaved, Toast.LENGTH_SHORT).show()
                is FetchState.Error -> errorHandler.makeError(state.cause)
                is FetchState.Progress -> Unit
            }
        }
        binding.saveButton.setOnClickListener { save() }
        // Only on a fresh start; after recreation from saved state the fetch is not requested
        // again.
        if (savedInstanceState == null) viewModel.sendMyDataEvents()
    }

    /**
     * Fills all nine inputs, including the invoice ones even when their form is hidden.
     */
    private fun fill(profile: UiUserProfile) = with(binding) {
        firstNameInput.setText(profile.firstName)
        lastNameInput.setText(profile.lastName)
        emailInput.setText(profile.email)
        phoneInput.setText(profile.phone)
        companyNameInput.setText(profile.invoiceData.companyName)
        nipNumberInput.setText(profile.invoiceData.nipNumber)
        cityInput.setText(profile.invoiceData.city)
        postCodeInput.setText(profile.invoiceData.postCode)
        addressInput.setText(profile.invoiceData.address)
    }

    /** Checks every input on screen; sends the form only when none has an error. */
    private fun save() {
        val shown = shownInputs
        // Each shown input is validated with its current text, whether or not it was ever focused.
        shown.forEach { (key, input) -> viewModel.onInputFinished(key, input.text.toString()) }
        // Errors on hidden invoice inputs do not block the save.
        if (shown.keys.any { viewModel.validations.value?.get(it) != null }) return
        // Read from all inputs; the invoice values are used only when the form is visible.
        val text = inputs.mapValues { it.value.text.toString() }
        viewModel.onSaveButtonClicked(
            UiUpdateUserProfile(
                firstName = text.getValue(UserProfileInputs.FIRST_NAME),
                lastName = text.getValue(UserProfileInputs.LAST_NAME),
                email = text.getValue(UserProfileInputs.EMAIL),
                phone = text.getValue(UserProfileInputs.PHONE),
                invoiceData = if (binding.invoiceDataForm.isVisible) UiUserInvoiceData(
                    companyName = text.getValue(UserProfileInputs.COMPANY_NAME),
                    nipNumber = text.getValue(UserProfileInputs.NIP_NUMBER),
                    city = text.getValue(UserProfileInputs.CITY),
                    postCode = text.getValue(UserProfileInputs.POST_CODE),
                    address = text.getValue(UserProfileInputs.ADDRESS),
                ) else null,
            )
        )
    }
}
