/*
 * Sends a user's diet exclusions to the server and reports progress, result or error through one
 * LiveData. The edit response is mapped to a diet owner and pushed into the user profile before
 * success is posted. The work runs on an io thread, so values are posted rather than set. All
 * calls share the same LiveData and disposable, so dispose should be called once the owner is done
 * with them.
 */
package pl.garrofen.feature.exclusions.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.feature.common.dietowner.network.model.NetworkEditDietOwnerBody
import pl.garrofen.feature.common.dietowner.repository.DietOwnerRepository
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.userprofile.UserProfileUpdater
import pl.garrofen.feature.userdata.ui.mapper.DietOwnerMapper

class EditDietOwnerProvider @Inject constructor(
    private val repository: DietOwnerRepository,
    private val dietOwnerMapper: DietOwnerMapper,
    private val userProfileUpdater: UserProfileUpdater
) {

    private val compositeDisposable = CompositeDisposable()

    private val updateExclusionsFetchState = MutableLiveData<FetchState<Unit>>()

    fun updateExclusions(exclusions: UiExclusions): LiveData<FetchState<Unit>> {
        // Progress is posted before the request starts, on the same LiveData that every call
        // returns.
        updateExclusionsFetchState.postValue(FetchState.Progress())

        compositeDisposable += repository
            .editDietOwner(NetworkEditDietOwnerBody(exclusions.userId, exclusions.exclusions))
            .map(dietOwnerMapper::map)
            .doOnSuccess(userProfileUpdater::updateDietOwner)
            .map { Unit }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = updateExclusionsFetchState::postResult,
                onError = updateExclusionsFetchState::postError
            )

        // Returns the shared instance, so overlapping calls overwrite each other's states.
        return updateExclusionsFetchState
    }


    fun dispose() {
        // After this, later calls still post Progress, but the disposed CompositeDisposable
        // disposes their request at once.
        compositeDisposable.dispose()
    }
}
