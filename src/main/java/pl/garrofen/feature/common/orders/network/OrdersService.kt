package pl.garrofen.feature.common.orders.network

import io.reactivex.Single
import pl.garrofen.feature.common.orders.network.model.list.NetworkOrders
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkCancellableSubscription
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkOrderDetails
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkSubscriptionToPause
import pl.garrofen.feature.orderdetails.ui.dietdetails.network.model.SubscriptionRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface OrdersService {
    @GET
    fun getOrders(@Url url: String, @Query("page") page: Int, @Query("size") size: Int): Single<Response<NetworkOrders>>

    @GET
    fun getOrderDetails(@Url url: String): Single<Response<NetworkOrderDetails>>

    @GET
    suspend fun getOrderDetailsV2(@Url url: String): NetworkOrderDetails

    @GET
    suspend fun getCancellableSubscription(@Url url: String): NetworkCancellableSubscription?

    @GET
    suspend fun getSubscriptionToPause(@Url url: String): NetworkSubscriptionToPause?

    @POST
    suspend fun changeSubscription(@Url url: String, @Body request: SubscriptionRequest)
}
