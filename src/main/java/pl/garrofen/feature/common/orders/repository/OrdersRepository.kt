package pl.garrofen.feature.common.orders.repository

import io.reactivex.Single
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.data.api.ApiResult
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

/**
 * The user's orders, their details and the subscriptions they hold; the company's diets and diet
 * categories; paying an unpaid order again; a diet's prices, discounts and additions.
 */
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

    /** Newest first. */
    suspend fun getOrdersV2(page: Int, perPage: Int): ApiResult<NetworkOrdersV2, ApiException>

    suspend fun getDietList(companyId: Long): ApiResult<NetworkDiets, ApiException>

    suspend fun getDietListByCategory(companyId: Long, dietCategoryId: Long): ApiResult<NetworkDiets, ApiException>

    suspend fun getDietCategoriesList(companyId: Long): ApiResult<NetworkDietCategories, ApiException>

    /** Starts a new payment of an unpaid order. */
    fun retryOrder(orderId: Long): Single<NetworkRetryOrderResult>

    suspend fun retryOrderV2(orderId: Long): ApiResult<NetworkRetryOrderResult, ApiException>

    /** Delivery goes to [userAddressId], pickup to a point in [deliveryAreaId]. */
    fun getDiscounts(
        dietId: Long,
        dietVariantId: Long,
        dietCaloricVariantId: Long,
        deliveryAreaId: Long?,
        userAddressId: Long?,
    ): Single<NetworkDiscountsAndAdditions>
}
