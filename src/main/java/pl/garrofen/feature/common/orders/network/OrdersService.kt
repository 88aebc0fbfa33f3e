/*
 * Declares the Retrofit calls for orders, subscriptions, diets and discounts. Every method takes
 * its full endpoint through @Url, so OrdersRepositoryImpl builds each path, ids included, before
 * calling. The Single<Response<...>> methods feed that repository's Rx transformers, while the
 * suspend ones return the body itself and run inside defaultApiCall.
 */
package pl.garrofen.feature.common.orders.network

import io.reactivex.Single
import pl.garrofen.feature.common.orders.network.model.list.NetworkOrders
import pl.garrofen.feature.common.orders.network.model.list.NetworkOrdersV2
import pl.garrofen.feature.common.orders.network.model.list.NetworkRetryOrderResult
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkCancellableSubscription
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkOrderDetails
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkSubscriptionToPause
import pl.garrofen.feature.order.network.model.NetworkDietCategories
import pl.garrofen.feature.order.network.model.NetworkDiets
import pl.garrofen.feature.order.network.model.NetworkDiscountsAndAdditions
import pl.garrofen.feature.orderdetails.ui.dietdetails.network.model.SubscriptionRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface OrdersService {
    /**
     * Query names differ between versions: this call pages with size, getOrdersV2 with perPage.
     */
    @GET
    fun getOrders(@Url url: String, @Query("page") page: Int, @Query("size") size: Int): Single<Response<NetworkOrders>>

    @GET
    fun getOrderDetails(@Url url: String): Single<Response<NetworkOrderDetails>>

    /**
     * Same model as getOrderDetails, but as a suspend call Retrofit throws HttpException on a
     * non-2xx status instead of returning a Response.
     */
    @GET
    suspend fun getOrderDetailsV2(@Url url: String): NetworkOrderDetails

    @GET
    suspend fun getCancellableSubscription(@Url url: String): NetworkCancellableSubscription?

    @GET
    suspend fun getSubscriptionToPause(@Url url: String): NetworkSubscriptionToPause?

    @POST
    suspend fun changeSubscription(@Url url: String, @Body request: SubscriptionRequest)

    @GET
    suspend fun getOrdersV2(@Url url: String, @Query("page") page: Int, @Query("perPage") perPage: Int): NetworkOrdersV2

    @GET
    suspend fun getDietList(@Url url: String, @Query("companyId") companyId: Long): NetworkDiets

    @GET
    suspend fun getDietCategories(@Url url: String, @Query("companyId") companyId: Long): NetworkDietCategories

    /**
     * A POST with no body; the order id travels only in the URL.
     */
    @POST
    fun retryOrder(@Url url: String): Single<Response<NetworkRetryOrderResult>>

    @POST
    suspend fun retryOrderV2(@Url url: String): NetworkRetryOrderResult

    @GET
    fun getDiscounts(
        @Url url: String,
        @Query("dietVariantId") dietVariantId: Long,
        @Query("dietCaloricVariantId") dietCaloricVariantId: Long,
        @Query("deliveryAreaId") deliveryAreaId: Long?,
        @Query("userAddressId") userAddressId: Long?,
        @Query("companyId") companyId: Long,
    ): Single<Response<NetworkDiscountsAndAdditions>>
}
