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
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** Order periods a diet variant is sold in, with their delivery weekdays. */
interface DietConfigurationRepository {
    suspend fun getOrderPeriodsDetailsList(dietVariantId: Long, companyId: Long): ApiResult<List<NetworkOrderPeriodsDetails>, ApiException>
}

data class NetworkOrderPeriodsDetails(
    val dietVariantId: Long,
    val orderPeriods: List<NetworkOrderPeriod>?,
)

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
}

class DietConfigurationRepositoryImpl @Inject constructor(
    private val service: DietConfigurationService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), DietConfigurationRepository {

    override suspend fun getOrderPeriodsDetailsList(dietVariantId: Long, companyId: Long) = defaultApiCall(sessionManager, gson) {
        service.getOrderPeriods(getEndpointUrl("v1/diet-variants/$dietVariantId/order-periods"), companyId)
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
        @Binds
        fun bindDietConfigurationRepository(impl: DietConfigurationRepositoryImpl): DietConfigurationRepository
    }
}
