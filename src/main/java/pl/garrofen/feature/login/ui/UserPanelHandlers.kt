/*
 * Factories of callbacks that write a user panel fetch into a given MutableLiveData. They use
 * postValue, so they work from any thread. The two error variants differ only in their log
 * message, which tells a fetch with device data apart from one without.
 */
package pl.garrofen.feature.login.ui

import androidx.lifecycle.MutableLiveData
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel
import timber.log.Timber

/** UserPanelProvider's subscribers: each posts the fetch's outcome into its own state. */
internal fun userPanelSuccessHandler(state: MutableLiveData<FetchState<UiUserPanel>>): (UiUserPanel) -> Unit =
    { state.postValue(FetchState.Success(it)) }

internal fun userPanelErrorHandler(state: MutableLiveData<FetchState<UiUserPanel>>): (Throwable) -> Unit = {
    Timber.e(it, "User panel (with device data) not fetched")
    state.postValue(FetchState.Error(it))
}

/**
 * Same behaviour as userPanelSuccessHandler.
 */
internal fun userPanelNoDeviceDataSuccessHandler(state: MutableLiveData<FetchState<UiUserPanel>>) =
    userPanelSuccessHandler(state)

internal fun userPanelNoDeviceDataErrorHandler(state: MutableLiveData<FetchState<UiUserPanel>>): (Throwable) -> Unit = {
    Timber.e(it, "User panel not fetched")
    state.postValue(FetchState.Error(it))
}
