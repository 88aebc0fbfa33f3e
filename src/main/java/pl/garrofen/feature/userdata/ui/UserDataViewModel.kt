/*
 * Backs the user data screen. It starts the profile fetch when it is created, validates each input
 * as the user finishes it, and turns each save click into a profile update whose state is exposed
 * as LiveData. It also logs page-view analytics events and reads company settings from
 * preferences. The provider's subscriptions are disposed when the ViewModel is cleared.
 */
package pl.garrofen.feature.userdata.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.userdata.ui.model.UiUpdateUserProfile
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputValidator
import pl.garrofen.feature.userdata.ui.validator.UserProfileInputs
import pl.garrofen.feature.userdata.ui.validator.UserProfileModel
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

@HiltViewModel
class UserDataViewModel @Inject constructor(
    private val userDataProvider: UserDataProvider,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
    private val appPreferences: AppPreferences,
) : ViewModel() {

    /**
     * Lowercased with Locale.ROOT so the result does not depend on the device locale; for example,
     * "PL" becomes "pl".
     */
    val countryCode = appPreferences.companyStorage.countryCode.lowercase(Locale.ROOT)

    private val validator = UserProfileInputValidator(UserProfileModel(), countryCode)

    val validations = validator.validations

    /**
     * The fetch starts when the ViewModel is constructed, not when the screen first observes it.
     */
    val userProfileFetchState = userDataProvider.getUserData()

    private val userProfileQuery = MutableLiveData<UiUpdateUserProfile>()

    /**
     * No update runs until the first save. Each new query calls `updateUserProfile` again, which
     * returns the same LiveData.
     */
    val userProfileUpdateState: LiveData<FetchState<Unit>> =
        userProfileQuery.switchMap(userDataProvider::updateUserProfile)

    fun onInputFinished(key: UserProfileInputs, text: String) {
        validator.validateInput(key, text)
    }

    fun onSaveButtonClicked(userProfile: UiUpdateUserProfile) {
        // postValue delivers on the main thread later. If two saves are posted before it runs,
        // only the last one starts an update.
        userProfileQuery.postValue(userProfile)
    }

    override fun onCleared() {
        userDataProvider.dispose()
    }

    fun sendMyDataEvents() {
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.MY_DATA)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.MY_DATA)
    }

    fun isInvoiceDataFormEnabled(): Boolean = appPreferences.companyStorage.showInvoiceDataForm
}
