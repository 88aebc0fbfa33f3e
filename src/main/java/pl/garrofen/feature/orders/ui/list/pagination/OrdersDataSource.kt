/*
 * Supplies a paged list of orders to the Android paging library, keyed by zero-based page index.
 * The initial load first fetches and maps the user panel if this instance has not yet done so, and
 * saves it. Only then does it request page 0, and a failure anywhere in that chain skips the
 * orders request. The page count from the first response limits later appends. Each phase posts
 * its progress, success or error to fetchState, and all pending requests share one
 * CompositeDisposable.
 */
package pl.garrofen.feature.orders.ui.list.pagination

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.base.ui.data.UserPanelStorage
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.common.orders.repository.OrdersRepository
import pl.garrofen.feature.common.userpanel.UserPanelUpdater
import pl.garrofen.feature.common.userpanel.model.NetworkUserPanelResponse
import pl.garrofen.feature.common.userpanel.repository.UserPanelRepository
import pl.garrofen.feature.mydiet.ui.home.mapper.UserPanelMapper
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel
import pl.garrofen.feature.orders.ui.list.OrdersMapper
import pl.garrofen.feature.orders.ui.list.model.UiOrders
import pl.garrofen.feature.selectdeliverymeals.ui.SelectMealsStore
import pl.garrofen.feature.sharedpreferences.AppPreferences

class OrdersDataSource(
    private val repository: OrdersRepository,
    private val mapper: OrdersMapper,
    private val userPanelRepository: UserPanelRepository,
    private val userPanelMapper: UserPanelMapper,
    private val userPanelStorage: UserPanelStorage,
    private val appPreferences: AppPreferences,
    private val styleProvider: StyleProvider,
    private val selectMealsStore: SelectMealsStore,
    private val application: Application
) : PageKeyedDataSource<Int, UiOrders>() {

    /**
     * Set with postValue, which may be called from any thread. It is the only place failures show
     * up, because a failed load never calls the paging callback.
     */
    val fetchState = MutableLiveData<PagedFetchState>()

    private val compositeDisposable = CompositeDisposable()

    init {
        // An invalidated source is replaced by a new one, so its requests are no longer wanted.
        addInvalidatedCallback(compositeDisposable::dispose)
    }

    /**
     * Read when loadInitial builds its chain and set only after a panel was mapped, so a later
     * loadInitial on this instance skips the panel request.
     */
    private var userPanelFetched = false

    private var totalPages: Int = 0

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, UiOrders>
    ) {
        fetchState.postValue(PagedFetchState.InitialFetchInProgress)

        // The user panel is fetched and stored only once, before the first page of orders
        compositeDisposable += Single.just(userPanelFetched)
            .flatMap { if (!it) userPanelRepository.getUserPanel() else Single.just(Unit) }
            .map { if (it is NetworkUserPanelResponse) userPanelMapper.mapFromNetwork(it) else Unit }
            .map {
                // A freshly fetched panel arrives as UiUserPanel. When the fetch was skipped, the
                // value is the Unit placeholder and nothing is saved.
                if (it is UiUserPanel) {
                    userPanelFetched = true
                    saveUserPanelData(it)
                    saveCompaniesData(it.company)
                }
                // Returning Unit drops the panel, so the next step only orders the orders request
                // after the saving.
                Unit
            }
            .flatMap { repository.getOrders(0, params.requestedLoadSize) }
            .map {
                // Saved before mapping so loadAfter can limit its keys. With totalPages 3, keys 1
                // and 2 load and key 3 stops.
                totalPages = it.totalPages
                mapper.mapFromNetwork(it)
            }
            .subscribeBy(onSuccess = {
                fetchState.postValue(PagedFetchState.InitialFetchSuccess(totalPages))
                callback.onResult(it, null, 1)
            },
                onError = {
                    fetchState.postValue(PagedFetchState.InitialFetchFailed(it))
                })
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, UiOrders>) {
        // Requests stop once the key reaches totalPages (pages are zero-based): callback is never
        // called, so the paging library asks for nothing further. totalPages is 0 until the first
        // page has loaded.
        if (params.key < totalPages) {
            fetchState.postValue(PagedFetchState.AdditionalFetchInProgress)
            // Each success hands on params.key + 1 as the next key, so key 1 leads to key 2.
            compositeDisposable += repository.getOrders(params.key, params.requestedLoadSize)
                .map(mapper::mapFromNetwork)
                .subscribeBy(onSuccess = {
                    fetchState.postValue(PagedFetchState.AdditionalFetchSuccess)
                    callback.onResult(it, params.key + 1)
                }, onError = {
                    fetchState.postValue(PagedFetchState.AdditionalFetchError(it))
                })
        }
    }


    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, UiOrders>
    ) {
        //ignored, since we only ever append to our initial load
    }

    /**
     * Stores the company taken from the user panel in app preferences.
     */
    fun saveCompaniesData(companyStorage: CompanyStorage) {
        appPreferences.companyStorage = companyStorage
    }

    /**
     * Hands persisting the panel to UserPanelUpdater, passing along the storage, preferences,
     * style and meal-selection objects this source was built with.
     */
    fun saveUserPanelData(userPanel: UiUserPanel) {
        UserPanelUpdater.saveUserPanelData(
            userPanel,
            application,
            appPreferences,
            userPanelStorage,
            styleProvider,
            selectMealsStore
        )
    }
}
