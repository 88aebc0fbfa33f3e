/*
 * Backs a login screen. Posting a LoginData to loginQuery makes loginState switch to the LiveData
 * that loginProvider.login returns. onLoggedIn starts userPanelProvider.getUserPanel in the same
 * way through fetchUserPanel. isLoggedIn is set once, from whether a stored access token exists,
 * and nothing in this class changes it later. The user id, device id and company code are read
 * straight from AppPreferences, and both providers are disposed when the view model is cleared.
 */
package pl.garrofen.feature.login.ui.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.login.ui.LoginData
import pl.garrofen.feature.login.ui.LoginProvider
import pl.garrofen.feature.login.ui.UserPanelProvider
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel
import pl.garrofen.feature.sharedpreferences.AppPreferences

@HiltViewModel
internal class LoginPasswordViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val userPanelProvider: UserPanelProvider,
    private val loginProvider: LoginProvider
) : ViewModel() {

    private val loginQuery = MutableLiveData<LoginData>()
    /**
     * Each new LoginData replaces the previous source, so observers see only the state of the
     * latest login attempt.
     */
    val loginState: LiveData<FetchState<Unit>> = loginQuery.switchMap { loginProvider.login(it) }

    private val _isLoggedIn = MutableLiveData(appPreferences.accessToken != null)
    val isLoggedIn: LiveData<Boolean> = _isLoggedIn

    private val fetchUserPanel = MutableLiveData<Unit>()
    val userPanelFetchState: LiveData<FetchState<UiUserPanel>> = fetchUserPanel.switchMap {
        userPanelProvider.getUserPanel()
    }

    fun onLoggedIn() {
        // Setting Unit again still emits, so every call starts a fresh user panel fetch.
        fetchUserPanel.value = Unit
    }

    fun login(login: String, password: String, endpointUrl: String?) {
        // The stored device id is sent with every login request.
        loginQuery.value = LoginData(login, password, appPreferences.deviceId, endpointUrl)
    }


    fun getUserId(): Long = appPreferences.userPanelStorage.userId

    fun getDeviceId(): String = appPreferences.deviceId

    fun getCompanyCode(): String? = appPreferences.companyStorage.code

    override fun onCleared() {
        loginProvider.dispose()
        userPanelProvider.dispose()
    }
}
