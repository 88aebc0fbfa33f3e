/*
 * Registers the Retrofit services for news, news details and contact in the app-wide Hilt
 * component, along with bindings from each repository interface to its implementation. Services
 * for the logged-in user are built from the unqualified Retrofit. Their Public counterparts are
 * built from the @PublicApi one, so the two variants of an endpoint come from different Retrofit
 * instances.
 */
package pl.garrofen.feature.news

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.di.PublicApi
import pl.garrofen.feature.contact.network.service.ContactService
import pl.garrofen.feature.contact.repository.ContactRepository
import pl.garrofen.feature.contact.repository.ContactRepositoryImpl
import pl.garrofen.feature.news.network.service.NewsPublicService
import pl.garrofen.feature.news.network.service.NewsService
import pl.garrofen.feature.news.repository.NewsRepository
import pl.garrofen.feature.news.repository.NewsRepositoryImpl
import pl.garrofen.feature.newsdetails.network.service.NewsDetailsPublicService
import pl.garrofen.feature.newsdetails.network.service.NewsDetailsService
import pl.garrofen.feature.newsdetails.repository.NewsDetailsRepository
import pl.garrofen.feature.newsdetails.repository.NewsDetailsRepositoryImpl
import retrofit2.Retrofit

/** Services and repositories of news, news details and contact. */
@Module
@InstallIn(SingletonComponent::class)
object NewsModule {
    /**
     * Unscoped, so Hilt calls retrofit.create for each injection rather than reusing one instance.
     */
    @Provides
    fun provideNewsService(retrofit: Retrofit): NewsService = retrofit.create(NewsService::class.java)

    @Provides
    fun provideNewsPublicService(@PublicApi retrofit: Retrofit): NewsPublicService =
        retrofit.create(NewsPublicService::class.java)

    @Provides
    fun provideNewsDetailsService(retrofit: Retrofit): NewsDetailsService =
        retrofit.create(NewsDetailsService::class.java)

    @Provides
    fun provideNewsDetailsPublicService(@PublicApi retrofit: Retrofit): NewsDetailsPublicService =
        retrofit.create(NewsDetailsPublicService::class.java)

    @Provides
    fun provideContactService(retrofit: Retrofit): ContactService = retrofit.create(ContactService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindNewsRepository(impl: NewsRepositoryImpl): NewsRepository

        @Binds
        fun bindNewsDetailsRepository(impl: NewsDetailsRepositoryImpl): NewsDetailsRepository

        @Binds
        fun bindContactRepository(impl: ContactRepositoryImpl): ContactRepository
    }
}
