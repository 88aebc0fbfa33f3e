/*
 * Supplies news pages to the Paging library by requesting numbered pages from the repository and
 * mapping each item to a UI model. Paging calls loadInitial first, which requests page 0 and
 * records the server's total page count; loadAfter then uses that count to decide whether to
 * request more. Every request posts its progress and result to fetchState. All subscriptions share
 * one disposable container, which is disposed when the source is invalidated.
 */
package pl.garrofen.feature.news.ui

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.common.model.PagedFetchState.AdditionalFetchError
import pl.garrofen.feature.common.model.PagedFetchState.AdditionalFetchInProgress
import pl.garrofen.feature.common.model.PagedFetchState.AdditionalFetchSuccess
import pl.garrofen.feature.common.model.PagedFetchState.InitialFetchFailed
import pl.garrofen.feature.common.model.PagedFetchState.InitialFetchInProgress
import pl.garrofen.feature.common.model.PagedFetchState.InitialFetchSuccess
import pl.garrofen.feature.news.NewsMapper
import pl.garrofen.feature.news.repository.NewsRepository
import pl.garrofen.feature.news.ui.model.UiNews
import pl.garrofen.feature.sharedpreferences.AppPreferences

class NewsDataSource(
    private val newsRepository: NewsRepository,
    private val mapper: NewsMapper,
    appPreferences: AppPreferences
) : PageKeyedDataSource<Int, UiNews>() {

    /**
     * Values are set with postValue, so results that arrive on a background thread can update it.
     */
    val fetchState = MutableLiveData<PagedFetchState>()
    private val compositeDisposable = CompositeDisposable()

    init {
        // An invalidated source is replaced by a new one, so its requests are no longer wanted.
        addInvalidatedCallback(compositeDisposable::dispose)
    }

    private val companyId = appPreferences.companyStorage.companyId

    /**
     * Stays 0 until the initial load succeeds, and only loadInitial sets it.
     */
    private var totalPages = 0

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, UiNews>
    ) {
        fetchState.postValue(InitialFetchInProgress)
        // Keys are page numbers: the first load is page 0, and 1 is handed back as the next key,
        // with no previous key.
        compositeDisposable += newsRepository.getAllNews(
            page = 0,
            size = params.requestedLoadSize,
            companyId = companyId
        )
            .map {
                // Stored before the success callback runs, so InitialFetchSuccess and loadAfter
                // both see the server's count.
                totalPages = it.totalPages
                it.content.map(mapper::mapFromNetwork)
            }
            .subscribeBy(
                onError = { fetchState.postValue(InitialFetchFailed(it)) },
                onSuccess = {
                    fetchState.postValue(InitialFetchSuccess(totalPages))
                    callback.onResult(it, null, 1)
                }
            )
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, UiNews>) {
        // When the key exceeds totalPages, no request is made and the callback is never called, so
        // Paging requests no more pages from this source.
        if (params.key <= totalPages) {
            fetchState.postValue(AdditionalFetchInProgress)
            compositeDisposable += newsRepository.getAllNews(
                page = params.key,
                size = params.requestedLoadSize,
                companyId = companyId
            )
                .map { it.content.map(mapper::mapFromNetwork) }
                .subscribeBy(
                    onError = { fetchState.postValue(AdditionalFetchError(it)) },
                    onSuccess = {
                        fetchState.postValue(AdditionalFetchSuccess)
                        callback.onResult(it, params.key + 1)
                    }
                )
        }
    }

    /**
     * Nothing lies before page 0, since loadInitial passes null as the previous key.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, UiNews>) = Unit
}
