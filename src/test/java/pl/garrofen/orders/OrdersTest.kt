/*
 * Exercises three parts of the orders feature against a logged-in test backend, all obtained from
 * Hilt entry points. The orders list is read through a paged LiveData built on the app's data
 * source factory, and more pages load by touching the last item. The diet details provider feeds
 * an order details adapter whose address row is bound by hand and inspected. The provider then
 * pauses and cancels a subscription whose state is read back from the backend's store.
 */
package pl.garrofen.orders

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.App
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.orderdetails.ui.OrderDetailsEntryPoint
import pl.garrofen.feature.orderdetails.ui.dietdetails.DietDetailsProvider
import pl.garrofen.feature.orderdetails.ui.dietdetails.model.DietDetailsQuery
import pl.garrofen.feature.orderdetails.ui.dietdetails.network.model.SubscriptionRequest
import pl.garrofen.feature.orderdetails.ui.orderdetails.adapter.OrderDetailsAdapter
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.ButtonType
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsDeliveryAddress
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsHeader
import pl.garrofen.feature.orders.ui.list.model.UiOrders
import pl.garrofen.feature.orders.ui.list.pagination.OrdersEntryPoint
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** The orders list's data source, the order details list and the diet details calls, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private val backend = startBackend().apply { logIn() }
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Entry point of the order details feature, used for its provider, style provider, preferences
     * and diet info helper.
     */
    private val details = EntryPointAccessors.fromApplication(app, OrderDetailsEntryPoint::class.java)

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun ordersListPagesAfterRefreshingTheUserPanel() {
        val factory = EntryPointAccessors.fromApplication(app, OrdersEntryPoint::class.java).ordersDataSourceFactory()
        // Pages of two with a prefetch distance of one and no placeholders, so the list's size
        // equals the items loaded so far: 2, then 4, then 5 for five orders.
        val orders: LiveData<PagedList<UiOrders>> = LivePagedListBuilder(
            factory, PagedList.Config.Builder().setPageSize(2).setInitialLoadSizeHint(2).setPrefetchDistance(1).setEnablePlaceholders(false).build()
        ).build()
        var list: PagedList<UiOrders>? = null
        orders.observeForever { list = it }
        idleUntil { list?.size == 2 }
        // After the first page the source reports an initial success carrying 3. The user panel
        // has also been refreshed by then, which put the company name into preferences.
        assertEquals(PagedFetchState.InitialFetchSuccess(3), factory.source.value!!.fetchState.value)
        assertEquals("Garrofen Catering", appPreferences().companyStorage.companyName)
        // Each pass asks for the item at the current last index, which makes the paged list fetch
        // the next page, and then waits until the list has grown.
        while (list!!.size < 5) {
            val size = list!!.size
            list!!.loadAround(size - 1)
            idleUntil { list!!.size > size }
        }
        // All five orders arrive, newest first.
        assertEquals(listOf(5L, 4L, 3L, 2L, 1L), list!!.map { it.orderId })
    }

    @Test
    fun orderDetailsShowTheAddressAndTheSubscriptionPausesAndCancels() = runBlocking {
        appPreferences().companyStorage = CompanyStorage(companyId = 1)
        val provider = details.dietDetailsProvider()
        val diet = (provider.getDietDetails(1, 11) as DietDetailsProvider.DietDetailsResult.Success).response
        assertEquals(listOf(1, 3, 5), diet.deliveryDaysOfWeek)

        val adapter = OrderDetailsAdapter(
            details.styleProvider(), details.appPreferences(), object : OrderDetailsAdapter.ButtonClickListener {
                override fun buttonEventClicked(buttonType: ButtonType) = Unit
            }, object : OrderDetailsAdapter.DietItemRightIconClickListener {
                override fun onRightIconClickListener(orderId: Long, orderDietId: Long, dietOwnerName: String) = Unit
            }, details.dietInfoHelperFeature(), {}, {}
        )
        adapter.submitList(listOf(UiOrderDetailsHeader("Delivery"), UiOrderDetailsDeliveryAddress(
            diet.orderAddress, true, true, true, true, true, true, true, staircase = "B", deliveryHours = "6-8",
            deliveryDay = UiOrderDetailsDeliveryAddress.DeliveryDay.DAY_BEFORE,
        )))
        // submitList may apply the list later, so the test waits until both items are counted.
        idleUntil { adapter.itemCount == 2 }
        // A themed context lets the row layouts resolve the app's theme attributes when inflated.
        val parent = RecyclerView(ContextThemeWrapper(app, R.style.Theme_Garrofen)).apply { layoutManager = LinearLayoutManager(context) }
        // Creates and binds the holder for position 1, the address row, without any layout pass.
        val row = adapter.createViewHolder(parent, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }.itemView
        // Yields the text of a visible view and null for a hidden one, so a null below means the
        // row hides that field.
        fun text(id: Int) = row.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
        assertEquals("Prosta 5, 00-001 Warszawa", text(R.id.formattedAddress))
        assertEquals("Staircase: B", text(R.id.staircase))
        // No floor was passed, so its view is hidden; the same goes for the user name below.
        assertEquals(null, text(R.id.floor))
        // DAY_BEFORE appends the day-before note after the hours.
        assertEquals("Delivery hours: 6-8 (day before)", text(R.id.deliveryTimes))
        assertEquals(null, text(R.id.userName))

        // Dates that subscription 501 can pause; only the first one is paused below.
        val toPause = (provider.getSubscriptionsToPauseList(501) as DietDetailsProvider.SubscriptionsToPauseResult.Success).response!!
        assertTrue(provider.pauseSubscription(501, SubscriptionRequest(toPause.dates.take(1))) is DietDetailsProvider.PauseSubscriptionResult.Success)
        // Reads the backend's stored orders directly, taking the first subscription as the one the
        // calls change.
        val subscription = backend.store["orders"].asJsonObject.getAsJsonArray("subscriptions")[0].asJsonObject
        assertEquals(toPause.dates.take(1), subscription.getAsJsonArray("pausedDates").map { it.asString })
        // The subscription object fetched above is read again after the cancel, so this check
        // depends on the backend changing it in place.
        assertTrue(provider.cancelSubscription(501, null) is DietDetailsProvider.CancelSubscriptionResult.Success)
        assertEquals("CANCELLED", subscription["status"].asString)
        // A second cancel of the already cancelled subscription fails.
        assertTrue(provider.cancelSubscription(501, null) is DietDetailsProvider.CancelSubscriptionResult.Error)

        var state: FetchState<DietDetailsProvider.DietAndUi>? = null
        // The LiveData call for order 2, diet 21 reports through FetchState; the pickup point is
        // checked once Success arrives.
        provider.getOrderDetails(DietDetailsQuery(2, 21)).observeForever { state = it }
        idleUntil { state is FetchState.Success }
        assertEquals("Point Centrum", (state as FetchState.Success).result.orderPickupPoint!!.name)
    }
}
