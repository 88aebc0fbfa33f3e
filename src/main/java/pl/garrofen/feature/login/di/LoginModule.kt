/*
 * Hilt module for the login flow. It turns Retrofit instances into StartService, CatalogService
 * and NotificationsService, and binds StartRepository and CatalogRepository to their
 * implementations. The qualifier on each provider's Retrofit parameter decides which client a
 * service uses, and each unscoped provider creates a new proxy per injection.
 */
package pl.garrofen.feature.login.di

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.di.PublicApi
import pl.garrofen.feature.common.catalog.network.CatalogService
import pl.garrofen.feature.common.catalog.repository.CatalogRepository
import pl.garrofen.feature.common.catalog.repository.CatalogRepositoryImpl
import pl.garrofen.feature.login.network.StartService
import pl.garrofen.feature.login.repository.StartRepository
import pl.garrofen.feature.login.repository.StartRepositoryImpl
import pl.garrofen.feature.pushnotifications.repository.NotificationsService
import retrofit2.Retrofit

/**
 * Login and the caterings catalog work without a session: they use the public client. The device
 * data, sent once logged in, goes with the user's token.
 */
@Module
@InstallIn(SingletonComponent::class)
object LoginModule {
    @Provides
    fun provideStartService(@PublicApi retrofit: Retrofit): StartService = retrofit.create(StartService::class.java)

    @Provides
    fun provideCatalogService(@PublicApi retrofit: Retrofit): CatalogService = retrofit.create(CatalogService::class.java)

    @Provides
    fun provideNotificationsService(retrofit: Retrofit): NotificationsService =
        retrofit.create(NotificationsService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindStartRepository(impl: StartRepositoryImpl): StartRepository

        @Binds
        fun bindCatalogRepository(impl: CatalogRepositoryImpl): CatalogRepository
    }
}
