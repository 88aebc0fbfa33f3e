/*
 * Loads and updates the user's profile in the background and reports each operation through its
 * own LiveData of FetchState. `getUserData` fetches the profile, maps it to the UI model and
 * passes it to `UserProfileUpdater` before posting it. `updateUserProfile` maps the UI input to a
 * request and sends it. Both subscribe on the IO thread, add their subscriptions to one
 * CompositeDisposable, and post results with postValue. `dispose` cancels every request still
 * running.
 */
package pl.garrofen.feature.userdata.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.userprofile.UserProfileUpdater
import pl.garrofen.feature.common.userprofile.repository.UserDataRepository
import pl.garrofen.feature.userdata.ui.mapper.UserProfileRequestMapper
import pl.garrofen.feature.userdata.ui.mapper.UserProfileResponseMapper
import pl.garrofen.feature.userdata.ui.model.UiUpdateUserProfile
import pl.garrofen.feature.userdata.ui.model.UiUserProfile

class UserDataProvider @Inject constructor(
    private val repository: UserDataRepository,
    private val userProfileUpdater: UserProfileUpdater,
    private val responseMapper: UserProfileResponseMapper,
    private val requestMapper: UserProfileRequestMapper
) {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Reused across calls to `getUserData`, so repeated fetches all report to the same observers.
     */
    private val userProfileFetchState = MutableLiveData<FetchState<UiUserProfile>>()

    /**
     * Reused across calls to `updateUserProfile`; the ViewModel relies on this when it switches to
     * the LiveData returned for each new save.
     */
    private val userProfileUpdateState = MutableLiveData<FetchState<Unit>>()

    fun getUserData(): LiveData<FetchState<UiUserProfile>> {
        userProfileFetchState.postValue(FetchState.Progress())

        compositeDisposable += repository.getUserProfile()
            .map(responseMapper::mapFromNetwork)
            .doOnSuccess(userProfileUpdater::update)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { userProfileFetchState.postValue(FetchState.Error(it)) },
                onSuccess = { userProfileFetchState.postValue(FetchState.Success(it)) }
            )

        return userProfileFetchState
    }

    fun updateUserProfile(userProfile: UiUpdateUserProfile): LiveData<FetchState<Unit>> {
        userProfileUpdateState.postValue(FetchState.Progress())

        // Wrapping the input in a Single keeps request mapping on the IO thread and turns a mapper
        // exception into an Error state.
        compositeDisposable += Single.just(userProfile)
            .map(requestMapper::map)
            .flatMap(repository::updateUserProfile)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { userProfileUpdateState.postValue(FetchState.Error(it)) },
                onSuccess = { userProfileUpdateState.postValue(FetchState.Success(it)) }
            )

        return userProfileUpdateState
    }

    /**
     * Cancels both fetch and update subscriptions together, since they share one composite.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }
}
