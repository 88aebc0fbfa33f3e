/*
 * Tells Hilt, in the app-wide component, how to build the order summary's Retrofit services and
 * which implementations back its repository interfaces. The @Provides methods have no scope, so
 * Dagger runs them for every injection and creates a new service proxy each time.
 */
package pl.garrofen.feature.ordersummary.di

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.di.PublicApi
import pl.garrofen.feature.common.deliveryaddress.repository.DeliveryAddressRepository
import pl.garrofen.feature.common.deliveryaddress.repository.DeliveryAddressRepositoryImpl
import pl.garrofen.feature.common.deliveryaddress.repository.DeliveryAddressService
import pl.garrofen.feature.ordersummary.network.service.OrderSummaryPublicService
import pl.garrofen.feature.ordersummary.network.service.OrderSummaryService
import pl.garrofen.feature.ordersummary.repository.OrderSummaryRepository
import pl.garrofen.feature.ordersummary.repository.OrderSummaryRepositoryImpl
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object OrderSummaryModule {
    @Provides
    fun provideOrderSummaryService(retrofit: Retrofit): OrderSummaryService = retrofit.create(OrderSummaryService::class.java)

    @Provides
    fun provideOrderSummaryPublicService(@PublicApi retrofit: Retrofit): OrderSummaryPublicService =
        retrofit.create(OrderSummaryPublicService::class.java)

    @Provides
    fun provideDeliveryAddressService(@PublicApi retrofit: Retrofit): DeliveryAddressService =
        retrofit.create(DeliveryAddressService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindOrderSummaryRepository(impl: OrderSummaryRepositoryImpl): OrderSummaryRepository

        @Binds
        fun bindDeliveryAddressRepository(impl: DeliveryAddressRepositoryImpl): DeliveryAddressRepository
    }
}
