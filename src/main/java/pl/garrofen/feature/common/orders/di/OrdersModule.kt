/*
 * Hilt wiring for orders in the singleton component: OrdersService is created from the shared
 * Retrofit instance, and OrdersRepository is bound to OrdersRepositoryImpl.
 */
package pl.garrofen.feature.common.orders.di

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.feature.common.orders.network.OrdersService
import pl.garrofen.feature.common.orders.repository.OrdersRepository
import pl.garrofen.feature.common.orders.repository.OrdersRepositoryImpl
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object OrdersModule {
    @Provides
    fun provideOrdersService(retrofit: Retrofit): OrdersService = retrofit.create(OrdersService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindOrdersRepository(impl: OrdersRepositoryImpl): OrdersRepository
    }
}
