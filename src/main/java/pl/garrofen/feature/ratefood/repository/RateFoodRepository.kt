/*
 * Sends one dish rating to the server and exposes it to the rest of the app only as
 * RateFoodRepository. The Hilt module builds RateFoodService from the shared Retrofit and binds
 * RateFoodRepositoryImpl to the interface, so callers never touch the service directly. Each call
 * passes the raw Retrofit response through the NetworkRepository transformers in a fixed order:
 * network exceptions, then unpacking with error handling, then session expiry.
 */
package pl.garrofen.feature.ratefood.repository

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.ratefood.network.model.NetworkFoodRatingRequest
import pl.garrofen.feature.ratefood.network.model.NetworkFoodRatingResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface RateFoodRepository {
    fun sendFoodRating(mealDishId: Long, orderDayMealId: Long, body: NetworkFoodRatingRequest): Single<NetworkFoodRatingResponse>
}

interface RateFoodService {
    @POST
    fun sendFoodRating(@Url url: String, @Body body: NetworkFoodRatingRequest): Single<Response<NetworkFoodRatingResponse>>
}

class RateFoodRepositoryImpl @Inject constructor(
    private val service: RateFoodService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), RateFoodRepository {

    /**
     * Both ids go into the path, e.g. orderDayMealId 7 and mealDishId 3 give
     * v1/order-day-meals/7/dishes/3/rating, which getEndpointUrl then resolves.
     */
    override fun sendFoodRating(mealDishId: Long, orderDayMealId: Long, body: NetworkFoodRatingRequest): Single<NetworkFoodRatingResponse> =
        service.sendFoodRating(getEndpointUrl("v1/order-day-meals/$orderDayMealId/dishes/$mealDishId/rating"), body)
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
}

@Module
@InstallIn(SingletonComponent::class)
object RateFoodModule {
    /**
     * Unscoped, so every injection point gets its own proxy from retrofit.create.
     */
    @Provides
    fun provideRateFoodService(retrofit: Retrofit): RateFoodService = retrofit.create(RateFoodService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindRateFoodRepository(impl: RateFoodRepositoryImpl): RateFoodRepository
    }
}
