/*
 * Wires the account features into the singleton component. The object's @Provides methods build
 * each Retrofit service interface from an injected Retrofit. The nested Bindings interface maps
 * each repository interface to its @Inject-constructed implementation. @Binds methods must be
 * abstract, which an object cannot hold, so they sit in that separate interface, which carries its
 * own @InstallIn.
 */
package pl.garrofen.feature.common

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.di.PublicApi
import pl.garrofen.feature.common.dietowner.repository.DietOwnerRepository
import pl.garrofen.feature.common.dietowner.repository.DietOwnerRepositoryImpl
import pl.garrofen.feature.common.dietowner.repository.DietOwnerService
import pl.garrofen.feature.common.userpanel.repository.UserPanelPublicRepository
import pl.garrofen.feature.common.userpanel.repository.UserPanelPublicRepositoryImpl
import pl.garrofen.feature.common.userpanel.repository.UserPanelPublicService
import pl.garrofen.feature.common.userpanel.repository.UserPanelRepository
import pl.garrofen.feature.common.userpanel.repository.UserPanelRepositoryImpl
import pl.garrofen.feature.common.userpanel.repository.UserPanelService
import pl.garrofen.feature.common.userprofile.repository.UserDataRepository
import pl.garrofen.feature.common.userprofile.repository.UserDataRepositoryImpl
import pl.garrofen.feature.common.userprofile.repository.UserDataService
import retrofit2.Retrofit

/** The user's panel, profile and diet owners: Retrofit services and repositories. */
@Module
@InstallIn(SingletonComponent::class)
object UserAccountModule {
    /**
     * Unscoped, so retrofit.create runs again whenever a UserDataService is injected; the same
     * holds for the other providers here.
     */
    @Provides
    fun provideUserDataService(retrofit: Retrofit): UserDataService = retrofit.create(UserDataService::class.java)

    @Provides
    fun provideUserPanelService(retrofit: Retrofit): UserPanelService = retrofit.create(UserPanelService::class.java)

    @Provides
    fun provideUserPanelPublicService(@PublicApi retrofit: Retrofit): UserPanelPublicService =
        retrofit.create(UserPanelPublicService::class.java)

    @Provides
    fun provideDietOwnerService(retrofit: Retrofit): DietOwnerService = retrofit.create(DietOwnerService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        // No scope here either, so each injection gets a new UserDataRepositoryImpl unless that
        // class declares one itself.
        @Binds
        fun bindUserDataRepository(impl: UserDataRepositoryImpl): UserDataRepository

        @Binds
        fun bindUserPanelRepository(impl: UserPanelRepositoryImpl): UserPanelRepository

        @Binds
        fun bindUserPanelPublicRepository(impl: UserPanelPublicRepositoryImpl): UserPanelPublicRepository

        @Binds
        fun bindDietOwnerRepository(impl: DietOwnerRepositoryImpl): DietOwnerRepository
    }
}
