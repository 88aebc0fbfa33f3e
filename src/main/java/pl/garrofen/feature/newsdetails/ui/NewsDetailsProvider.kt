/*
 * Fetches news details for an id on the IO scheduler, maps them to the UI model and reports
 * Progress, Success or Error through a single LiveData. Every call returns that same LiveData
 * instance, so callers observing it see results from all calls. Subscriptions are collected in one
 * CompositeDisposable, and dispose cancels all that are still in flight.
 */
package pl.garrofen.feature.newsdetails.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.newsdetails.NewsDetailsMapper
import pl.garrofen.feature.newsdetails.repository.NewsDetailsRepository
import pl.garrofen.feature.newsdetails.ui.model.UiNewsDetails
import pl.garrofen.feature.sharedpreferences.AppPreferences
import timber.log.Timber
import javax.inject.Inject

class NewsDetailsProvider @Inject constructor(
    private val newsDetailsRepository: NewsDetailsRepository,
    private val mapper: NewsDetailsMapper,
    appPreferences: AppPreferences
) {

    /**
     * Read once when the provider is built; later changes to the stored company id are not picked
     * up.
     */
    private val companyId = appPreferences.companyStorage.companyId
    private val compositeDisposable = CompositeDisposable()
    private val newsDetailsFetchState: MutableLiveData<FetchState<UiNewsDetails>> =
        MutableLiveData()

    fun getNewsDetails(newsId: Long): LiveData<FetchState<UiNewsDetails>> {
        // postValue is used here and in the callbacks because the results arrive on an IO thread,
        // not the main thread.
        newsDetailsFetchState.postValue(FetchState.Progress())

        // Each call adds a new subscription without cancelling earlier ones. The mapping to the UI
        // model also runs on the IO thread.
        compositeDisposable += newsDetailsRepository.getNewsDetails(newsId, companyId)
            .map(mapper::mapToUi)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { throwable ->
                    Timber.e("FetchState Error: $throwable")
                    newsDetailsFetchState.postValue(FetchState.Error(throwable))
                },
                onSuccess = { newsDetails ->
                    newsDetailsFetchState.postValue(FetchState.Success(newsDetails))
                }
            )

        return newsDetailsFetchState
    }

    /**
     * Once the CompositeDisposable is disposed, it disposes anything added later right away. A
     * later getNewsDetails call would therefore post Progress but never a result.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }
}
