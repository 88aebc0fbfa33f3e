/*
 * Loads loyalty rewards page by page for the Paging library, maps each network page to UI items
 * and reports progress and errors through a LiveData of fetch states. loadInitial asks for page 0
 * and gives Paging 1 as the next key. Each loadAfter asks for the key it was given and returns key
 * + 1. The last flag of every response is kept in allFetched, so later loadAfter calls stop
 * without making a request. All subscriptions share one CompositeDisposable, which is disposed
 * when the source is invalidated.
 */
package pl.garrofen.feature.loyaltyrewards.network.pagination

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.loyaltyrewards.network.model.UiLoyaltyReward
import pl.garrofen.feature.loyaltyrewards.repository.LoyaltyRewardsRepository
import pl.garrofen.feature.loyaltyrewards.ui.mapper.LoyaltyRewardActivityMapper

class LoyaltyRewardsDataSource(
        private val repository: LoyaltyRewardsRepository,
        private val responseMapper: LoyaltyRewardActivityMapper
) : PageKeyedDataSource<Int, UiLoyaltyReward>() {

    private val _fetchState = MutableLiveData<PagedFetchState>()
    val fetchState: LiveData<PagedFetchState> = _fetchState

    /**
     * Set from the response's last flag before mapping; once it is true, loadAfter returns without
     * a request or a callback.
     */
    private var allFetched: Boolean = false
    private val compositeDisposable = CompositeDisposable()

    init {
        // An invalidated source is replaced by a new one, so its requests are no longer wanted.
        addInvalidatedCallback(compositeDisposable::dispose)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, UiLoyaltyReward>) {
        _fetchState.postValue(PagedFetchState.InitialFetchInProgress)
        val initialPageIndex = 0
        // Example: a requestedLoadSize of 30 asks for page 0 with 30 items, and on success Paging
        // gets those items, no previous key and next key 1. totalPages goes out with the success
        // state so the UI can spot an empty list.
        compositeDisposable += repository.getRewards(initialPageIndex, params.requestedLoadSize)
                .doOnSuccess { this.allFetched = it.last }
                .map { response -> response.content.map { responseMapper.mapFromNetwork(it) } to response.totalPages }
                .subscribeBy(
                        onError = {
                            _fetchState.postValue(PagedFetchState.InitialFetchFailed(it))
                        },
                        onSuccess = { (items, totalPages) ->
                            _fetchState.postValue(PagedFetchState.InitialFetchSuccess(totalPages))
                            callback.onResult(items, null, initialPageIndex + 1)
                        }
                )
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, UiLoyaltyReward>) {
        // No fetch state is posted here, so observers keep the last state they received.
        if (allFetched) {
            return
        }
        _fetchState.postValue(PagedFetchState.AdditionalFetchInProgress)
        // params.key is the next key from the previous load. For example, key 3 requests page 3
        // and then hands on 4.
        compositeDisposable += repository.getRewards(params.key, params.requestedLoadSize)
                .doOnSuccess { this.allFetched = it.last }
                .map { response -> response.content.map { responseMapper.mapFromNetwork(it) } }
                .subscribeBy(
                        onError = {
                            _fetchState.postValue(PagedFetchState.AdditionalFetchError(it))
                        },
                        onSuccess = { items ->
                            _fetchState.postValue(PagedFetchState.AdditionalFetchSuccess)
                            callback.onResult(items, params.key + 1)
                        }
                )
    }

    /**
     * Left empty because loading always starts at page 0 with a null previous key, so no earlier
     * page exists.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, UiLoyaltyReward>) {}

}
