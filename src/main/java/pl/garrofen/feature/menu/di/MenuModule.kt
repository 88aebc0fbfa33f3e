/*
 * Wires the menu network layer into the app-wide Hilt graph. MenuService is built from the shared
 * Retrofit, and MenuRepository resolves to MenuRepositoryImpl.
 */
package pl.garrofen.feature.menu.di

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.feature.menu.network.MenuService
import pl.garrofen.feature.menu.repository.MenuRepository
import pl.garrofen.feature.menu.repository.MenuRepositoryImpl
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object MenuModule {
    @Provides
    fun provideMenuService(retrofit: Retrofit): MenuService = retrofit.create(MenuService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindMenuRepository(impl: MenuRepositoryImpl): MenuRepository
    }
}
