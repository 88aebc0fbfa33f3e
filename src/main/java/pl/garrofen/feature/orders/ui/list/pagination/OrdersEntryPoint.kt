package pl.garrofen.feature.orders.ui.list.pagination

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** How callers outside injected classes get the orders list's data source factory from the app's graph. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface OrdersEntryPoint {
    fun ordersDataSourceFactory(): OrdersDataSourceFactory
}
