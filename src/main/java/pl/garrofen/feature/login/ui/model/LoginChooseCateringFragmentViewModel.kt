/*
 * Holds the catering the user picks on the choose-catering screen, as a one-shot event the
 * fragment observes to open the password step.
 */
package pl.garrofen.feature.login.ui.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.base.ui.viewmodel.SingleLiveEvent
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering

@HiltViewModel
class LoginChooseCateringFragmentViewModel @Inject constructor() : ViewModel() {

    private val _navigateToPasswordInput = SingleLiveEvent<UiUserCatering>()
    /** The chosen catering, once per choice. */
    val navigateToPasswordInput: LiveData<UiUserCatering> = _navigateToPasswordInput

    fun navigateToPasswordInput(catering: UiUserCatering) {
        // Sets the value directly, so callers must be on the main thread.
        _navigateToPasswordInput.value = catering
    }
}
