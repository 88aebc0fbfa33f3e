package pl.garrofen.feature.common.orders.repository

import io.reactivex.Single
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.data.api.ApiResult
import pl.garrofen.feature.common.orders.network.model.list.NetworkOrders
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkCancellableSubscription
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkOrderDetails
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkSubscriptionToPause
import pl.garrofen.feature.orderdetails.ui.dietdetails.network.model.SubscriptionRequest

/** The user's orders, their details and the subscriptions they hold. */
interface OrdersRepository {
    fun getOrders(page: Int, size: Int): Single<NetworkOrders>

    fun getOrderDetails(orderId: Long): Single<NetworkOrderDetails>

    suspend fun getOrderDetailsV2(orderId: Long): ApiResult<NetworkOrderDetails, ApiException>

    suspend fun getCancellableSubscriptionList(subscriptionId: Long): ApiResult<NetworkCancellableSubscription?, ApiException>

    suspend fun getSubscriptionsToPauseList(subscriptionId: Long): ApiResult<NetworkSubscriptionToPause?, ApiException>

    /** A null request pauses every day that may still be paused. */
    suspend fun pauseSubscription(subscriptionId: Long, request: SubscriptionRequest?): ApiResult<Unit, ApiException>

    /** A null request cancels every day that may still be cancelled. */
    suspend fun cancelSubscription(subscriptionId: Long, request: SubscriptionRequest?): ApiResult<Unit, ApiException>
}
