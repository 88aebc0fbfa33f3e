/*
 * Loads referrals page by page for the paging library, with zero-based page numbers as keys. Each
 * load fetches one page from the repository, maps its items to UI items and passes them to the
 * paging callback with the next page number. The state of each load goes to fetchState. Each
 * response's last flag is kept so that no request follows the final page.
 */
package pl.garrofen.feature.loyaltyreferrals.network.pagination

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.loyaltyreferrals.network.model.UiReferral
import pl.garrofen.feature.loyaltyreferrals.repository.LoyaltyReferralsRepository
import pl.garrofen.feature.loyaltyreferrals.ui.mapper.ReferralMapper

class LoyaltyReferralsDataSource(
    private val repository: LoyaltyReferralsRepository,
    private val responseMapper: ReferralMapper
) : PageKeyedDataSource<Int, UiReferral>() {

    /**
     * Set from the last flag of the latest successful response. Once true, loadAfter stops
     * requesting.
     */
    private var allFetched = false

    /**
     * postValue lets these updates be posted from any thread.
     */
    private val _fetchState = MutableLiveData<PagedFetchState>()
    val fetchState: LiveData<PagedFetchState> = _fetchState

    private val compositeDisposable = CompositeDisposable()

    init {
        // An invalidated source is replaced by a new one, so its requests are no longer wanted.
        addInvalidatedCallback(compositeDisposable::dispose)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, UiReferral>) {
        _fetchState.postValue(PagedFetchState.InitialFetchInProgress)

        // Always requests page 0. On success the callback gets no previous key and next key 1, so
        // the first loadAfter asks for page 1.
        compositeDisposable += repository.getReferrals(0, params.requestedLoadSize)
                .doOnSuccess { allFetched = it.last }
                .map { it.content.map(responseMapper::mapFromNetwork) to it.totalPages }
                .subscribeBy(
                        onError = { _fetchState.postValue(PagedFetchState.InitialFetchFailed(it)) },
                        onSuccess = { (elements, pagesCount) ->
                            _fetchState.postValue(PagedFetchState.InitialFetchSuccess(pagesCount))
                            callback.onResult(elements, null, 1)
                        }
                )
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, UiReferral>) {
        // After the last page, this returns without a request or a callback.
        if (allFetched) return

        _fetchState.postValue(PagedFetchState.AdditionalFetchInProgress)

        // Key k fetches page k and passes k + 1 as the next key. For example, key 2 loads page 2
        // and queues key 3.
        compositeDisposable += repository.getReferrals(params.key, params.requestedLoadSize)
                .doOnSuccess { allFetched = it.last }
                .map { it.content.map(responseMapper::mapFromNetwork) }
                .subscribeBy(
                        onError = { _fetchState.postValue(PagedFetchState.AdditionalFetchError(it)) },
                        onSuccess = { elements ->
                            _fetchState.postValue(PagedFetchState.AdditionalFetchSuccess)
                            callback.onResult(elements, params.key + 1)
                        }
                )
    }

    /**
     * Left empty because pages are only appended, and loadInitial passes null as the previous key.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, UiReferral>) {}
}
