/*
 * Loads loyalty activity entries page by page from LoyaltyProgramRepository for the Paging
 * library, mapping each network item with LoyaltyActivityMapper. loadInitial requests page 0 and
 * hands page key 1 to the callback. Each loadAfter requests params.key and passes key + 1, so
 * pages are fetched in order. Both loads store the response's last flag in allFetched, which makes
 * later loadAfter calls return at once. Progress, success and failure are posted to fetchState,
 * and every subscription is kept in compositeDisposable until the source is invalidated.
 */
package pl.garrofen.feature.loyaltyprogram.network.pagination

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyActivity
import pl.garrofen.feature.loyaltyprogram.repository.LoyaltyProgramRepository
import pl.garrofen.feature.loyaltyprogram.ui.mapper.LoyaltyActivityMapper

internal class LoyaltyActivitiesDataSource(
    private val repository: LoyaltyProgramRepository,
    private val responseMapper: LoyaltyActivityMapper
) : PageKeyedDataSource<Int, UiLoyaltyActivity>() {

    /**
     * Copied from each response's last flag; once it is true, loadAfter starts no further
     * requests.
     */
    private var allFetched = false

    private val _fetchState = MutableLiveData<PagedFetchState>()
    val fetchState: LiveData<PagedFetchState> = _fetchState

    private val compositeDisposable = CompositeDisposable()

    init {
        // An invalidated source is replaced by a new one, so its requests are no longer wanted.
        addInvalidatedCallback(compositeDisposable::dispose)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, UiLoyaltyActivity>) {
        // postValue is used because it can be called from a thread other than the main thread.
        _fetchState.postValue(PagedFetchState.InitialFetchInProgress)

        // totalPages is carried with the mapped list as a Pair so the success state can report it.
        // The previous key is null and the next key is 1.
        repository.getActivity(0, params.requestedLoadSize)
            .doOnSuccess { allFetched = it.last }
            .map { response -> response.content.map { responseMapper.mapFromNetwork(it) } to response.totalPages }
            .subscribeBy(
                onError = {
                    _fetchState.postValue(PagedFetchState.InitialFetchFailed(it))
                },
                onSuccess = {
                    _fetchState.postValue(PagedFetchState.InitialFetchSuccess(it.second))
                    callback.onResult(it.first, null, 1)
                }
            ).also { compositeDisposable += it }
    }

    /**
     * The initial load gives a null previous key, so no earlier pages are ever requested.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, UiLoyaltyActivity>) {
        /* not used */
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, UiLoyaltyActivity>) {
        // Returns without a request or any state update once the last page has been seen.
        if (allFetched) {
            return
        }

        _fetchState.postValue(PagedFetchState.AdditionalFetchInProgress)

        repository.getActivity(params.key, params.requestedLoadSize)
            .doOnSuccess { allFetched = it.last }
            .map { response -> response.content.map { responseMapper.mapFromNetwork(it) } }
            .subscribeBy(
                onError = {
                    _fetchState.postValue(PagedFetchState.AdditionalFetchError(it))
                },
                onSuccess = {
                    _fetchState.postValue(PagedFetchState.AdditionalFetchSuccess)
                    callback.onResult(it, params.key + 1)
                }
            ).also { compositeDisposable += it }
    }
}
