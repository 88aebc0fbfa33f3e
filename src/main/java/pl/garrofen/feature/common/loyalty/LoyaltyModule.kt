/*
 * Makes the loyalty program, rewards and referrals repositories injectable app-wide. The object's
 * @Provides methods create each service interface from the injected Retrofit. The nested Bindings
 * interface, installed on its own, binds each repository interface to its implementation.
 */
package pl.garrofen.feature.common.loyalty

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.feature.loyaltyprogram.repository.LoyaltyProgramRepository
import pl.garrofen.feature.loyaltyprogram.repository.LoyaltyProgramRepositoryImpl
import pl.garrofen.feature.loyaltyprogram.repository.LoyaltyProgramService
import pl.garrofen.feature.loyaltyreferrals.repository.LoyaltyReferralsRepository
import pl.garrofen.feature.loyaltyreferrals.repository.LoyaltyReferralsRepositoryImpl
import pl.garrofen.feature.loyaltyreferrals.repository.LoyaltyReferralsService
import pl.garrofen.feature.loyaltyrewards.repository.LoyaltyRewardsRepository
import pl.garrofen.feature.loyaltyrewards.repository.LoyaltyRewardsRepositoryImpl
import pl.garrofen.feature.loyaltyrewards.repository.LoyaltyRewardsService
import retrofit2.Retrofit

/** The loyalty program's services and repositories (points activity, rewards, referrals). */
@Module
@InstallIn(SingletonComponent::class)
object LoyaltyModule {
    @Provides
    fun provideLoyaltyProgramService(retrofit: Retrofit): LoyaltyProgramService = retrofit.create(LoyaltyProgramService::class.java)

    @Provides
    fun provideLoyaltyRewardsService(retrofit: Retrofit): LoyaltyRewardsService = retrofit.create(LoyaltyRewardsService::class.java)

    @Provides
    fun provideLoyaltyReferralsService(retrofit: Retrofit): LoyaltyReferralsService =
        retrofit.create(LoyaltyReferralsService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindLoyaltyProgramRepository(impl: LoyaltyProgramRepositoryImpl): LoyaltyProgramRepository

        @Binds
        fun bindLoyaltyRewardsRepository(impl: LoyaltyRewardsRepositoryImpl): LoyaltyRewardsRepository

        @Binds
        fun bindLoyaltyReferralsRepository(impl: LoyaltyReferralsRepositoryImpl): LoyaltyReferralsRepository
    }
}
