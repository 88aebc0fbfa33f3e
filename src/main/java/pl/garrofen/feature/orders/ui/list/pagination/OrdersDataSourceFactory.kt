/*
 * Supplies the paged orders list with data sources. Each create builds a new OrdersDataSource from
 * the same injected dependencies and publishes it, so anything observing source can reach the
 * current one.
 */
package pl.garrofen.feature.orders.ui.list.pagination

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import javax.inject.Inject
import pl.garrofen.base.ui.data.UserPanelStorage
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.common.orders.repository.OrdersRepository
import pl.garrofen.feature.common.userpanel.repository.UserPanelRepository
import pl.garrofen.feature.mydiet.ui.home.mapper.UserPanelMapper
import pl.garrofen.feature.orders.ui.list.OrdersMapper
import pl.garrofen.feature.orders.ui.list.model.UiOrders
import pl.garrofen.feature.selectdeliverymeals.ui.SelectMealsStore
import pl.garrofen.feature.sharedpreferences.AppPreferences

/** Makes the orders list's data source; a refresh (invalidate) makes a new one, published in [source]. */
class OrdersDataSourceFactory @Inject constructor(
    private val repository: OrdersRepository,
    private val mapper: OrdersMapper,
    private val userPanelRepository: UserPanelRepository,
    private val userPanelMapper: UserPanelMapper,
    private val userPanelStorage: UserPanelStorage,
    private val appPreferences: AppPreferences,
    private val styleProvider: StyleProvider,
    private val selectMealsStore: SelectMealsStore,
    private val application: Application,
) : DataSource.Factory<Int, UiOrders>() {

    /**
     * postValue can be called from any thread and delivers on the main thread. A second post
     * before delivery replaces the first, so observers see only the latest source.
     */
    val source = MutableLiveData<OrdersDataSource>()

    /**
     * Nothing is cached here, so a call after invalidation always returns a separate source.
     */
    override fun create(): DataSource<Int, UiOrders> = OrdersDataSource(
        repository, mapper, userPanelRepository, userPanelMapper, userPanelStorage,
        appPreferences, styleProvider, selectMealsStore, application
    ).also(source::postValue)
}
