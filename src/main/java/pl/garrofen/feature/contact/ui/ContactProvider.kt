/*
 * Fetches company contact data from the repository, maps it to UiContact on an IO thread and
 * reports progress, error or success through one LiveData. Each call adds a subscription to a
 * shared CompositeDisposable and returns the same LiveData instance, so observers from several
 * calls see every state. dispose ends all pending fetches.
 */
package pl.garrofen.feature.contact.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.contact.ContactMapper
import pl.garrofen.feature.contact.repository.ContactRepository
import pl.garrofen.feature.contact.ui.model.UiContact

class ContactProvider @Inject constructor(
    private val repository: ContactRepository,
    private val mapper: ContactMapper
) {
    private val compositeDisposable = CompositeDisposable()
    private val contactFetchState = MutableLiveData<FetchState<UiContact>>()

    fun getContactData(): LiveData<FetchState<UiContact>> {
        // postValue hands the value to the main thread later, so a quick result posted before
        // delivery can replace Progress.
        contactFetchState.postValue(FetchState.Progress())

        // subscribeOn runs both the repository call and the mapping on an IO thread, which is why
        // the callbacks post rather than set values.
        compositeDisposable += repository.getCompanyContactData()
            .map(mapper::mapFromNetwork)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { contactFetchState.postValue(FetchState.Error(it)) },
                onSuccess = { contactFetchState.postValue(FetchState.Success(it)) }
            )

        return contactFetchState
    }

    /**
     * Once disposed, the CompositeDisposable disposes anything added later at once, so a later
     * getContactData would only post Progress.
     */
    fun dispose() = compositeDisposable.dispose()
}
