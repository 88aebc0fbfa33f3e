/*
 * On Next, asks LoginProvider for the login's caterings. The outcome comes back through three
 * LiveData: isLoading, errorMessage and the one-shot navigateToCaterings. Each request is added to
 * the CompositeDisposable, which onCleared disposes together with the provider.
 */
package pl.garrofen.feature.login.ui.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.error.resolveErrorMessage
import pl.garrofen.base.ui.string.RString
import pl.garrofen.base.ui.viewmodel.SingleLiveEvent
import pl.garrofen.feature.login.ui.LoginProvider
import pl.garrofen.feature.login.ui.NoCateringsForUserException
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering

/** The login screen: looks up the caterings of the typed login. */
@HiltViewModel
class LoginViewModel @Inject constructor(private val loginProvider: LoginProvider) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<RString?>()
    val errorMessage: LiveData<RString?> = _errorMessage

    private val _navigateToCaterings = SingleLiveEvent<List<UiUserCatering>>()
    val navigateToCaterings: LiveData<List<UiUserCatering>> = _navigateToCaterings

    fun onNextClicked(login: String) {
        // Both are reset before each request, so an old error does not stay shown.
        _isLoading.value = true
        _errorMessage.value = null
        // The callbacks set LiveData values directly, so fetchUserCaterings must deliver on the
        // main thread.
        compositeDisposable += loginProvider.fetchUserCaterings(login).subscribeBy(
            onSuccess = {
                _isLoading.value = false
                _navigateToCaterings.value = it
            },
            onError = {
                _isLoading.value = false
                _errorMessage.value = if (it is NoCateringsForUserException) {
                    // An unknown login gets its own message, and every other error goes through
                    // resolveErrorMessage.
                    RString.res(R.string.loginerrorsnoCateringsForUser)
                } else {
                    it.resolveErrorMessage()
                }
            }
        )
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        loginProvider.dispose()
    }
}
