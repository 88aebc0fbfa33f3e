/*
 * Loads diet configuration data through suspend calls. DietConfigurationRepositoryImpl puts the
 * ids that name a resource into the path via getEndpointUrl and passes the rest to
 * DietConfigurationService as query parameters. It wraps each call in defaultApiCall with the
 * session manager and gson, which yields an ApiResult. DietConfigurationRepositoryModule creates
 * the service from the app's Retrofit and binds the implementation to the interface for Hilt.
 */
package pl.garrofen.feature.dietconfiguration.repository

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.data.api.ApiResult
import pl.garrofen.data.api.defaultApiCall
import pl.garrofen.feature.order.network.model.NetworkDiscountsAndAdditions
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Order periods a diet variant is sold in, with their delivery weekdays; a caloric variant's prices,
 * the user's discount and the additions sold with it.
 */
interface DietConfigurationRepository {
    suspend fun getOrderPeriodsDetailsList(dietVariantId: Long, companyId: Long): ApiResult<List<NetworkOrderPeriodsDetails>, ApiException>

    /** Delivery goes to [userAddressId], pickup to a point in [deliveryAreaId]. */
    suspend fun getDiscountsAndAdditions(
        dietId: Long,
        dietVariantId: Long,
        dietCaloricVariantId: Long,
        deliveryAreaId: Long?,
        userAddressId: Long?,
        companyId: Long,
    ): ApiResult<NetworkDiscountsAndAdditions, ApiException>
}

/**
 * orderPeriods is nullable, so readers must handle null as well as an empty list.
 */
data class NetworkOrderPeriodsDetails(
    val dietVariantId: Long,
    val orderPeriods: List<NetworkOrderPeriod>?,
)

/**
 * Each weekday flag is a nullable Boolean, so an absent value stays distinct from false.
 */
data class NetworkOrderPeriod(
    val orderPeriodId: Long,
    val deliveryOnMonday: Boolean?,
    val deliveryOnTuesday: Boolean?,
    val deliveryOnWednesday: Boolean?,
    val deliveryOnThursday: Boolean?,
    val deliveryOnFriday: Boolean?,
    val deliveryOnSaturday: Boolean?,
    val deliveryOnSunday: Boolean?,
)

interface DietConfigurationService {
    @GET
    suspend fun getOrderPeriods(@Url url: String, @Query("companyId") companyId: Long): List<NetworkOrderPeriodsDetails>

    /**
     * Retrofit leaves null query values out, so when deliveryAreaId or userAddressId is null that
     * parameter is not sent at all.
     */
    @GET
    suspend fun getDiscountsAndAdditions(
        @Url url: String,
        @Query("dietVariantId") dietVariantId: Long,
        @Query("dietCaloricVariantId") dietCaloricVariantId: Long,
        @Query("deliveryAreaId") deliveryAreaId: Long?,
        @Query("userAddressId") userAddressId: Long?,
        @Query("companyId") companyId: Long,
    ): NetworkDiscountsAndAdditions
}

class DietConfigurationRepositoryImpl @Inject constructor(
    private val service: DietConfigurationService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), DietConfigurationRepository {

    /**
     * The result type is inferred from defaultApiCall and must stay the interface's ApiResult type
     * to override it. For dietVariantId 7 the path is v1/diet-variants/7/order-periods, with
     * companyId as a query.
     */
    override suspend fun getOrderPeriodsDetailsList(dietVariantId: Long, companyId: Long) = defaultApiCall(sessionManager, gson) {
        service.getOrderPeriods(getEndpointUrl("v1/diet-variants/$dietVariantId/order-periods"), companyId)
    }

    override suspend fun getDiscountsAndAdditions(
        dietId: Long,
        dietVariantId: Long,
        dietCaloricVariantId: Long,
        deliveryAreaId: Long?,
        userAddressId: Long?,
        companyId: Long,
    ) = defaultApiCall(sessionManager, gson) {
        // dietId appears only in the path, e.g. v1/diets/3/discounts-and-additions. The arguments
        // must follow the service's parameter order, and because they are all Longs the compiler
        // would not catch a swap.
        service.getDiscountsAndAdditions(
            getEndpointUrl("v1/diets/$dietId/discounts-and-additions"), dietVariantId, dietCaloricVariantId, deliveryAreaId, userAddressId, companyId,
        )
    }
}

@Module
@InstallIn(SingletonComponent::class)
object DietConfigurationRepositoryModule {
    @Provides
    fun provideDietConfigurationService(retrofit: Retrofit): DietConfigurationService =
        retrofit.create(DietConfigurationService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        // @Binds needs an abstract method, hence the nested interface. Hilt builds
        // DietConfigurationRepositoryImpl through its @Inject constructor.
        @Binds
        fun bindDietConfigurationRepository(impl: DietConfigurationRepositoryImpl): DietConfigurationRepository
    }
}
