/*
 * Implements OrdersRepository over OrdersService in two styles. RxJava methods pass the raw
 * Response through three NetworkRepository transformers and subscribe on the io scheduler. Suspend
 * methods run the service call inside defaultApiCall with the session manager and gson, which
 * yields the ApiResult the interface declares. Every endpoint path is built here with
 * getEndpointUrl, with ids interpolated into it.
 */
package pl.garrofen.feature.common.orders.repository

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.data.api.defaultApiCall
import pl.garrofen.feature.common.orders.network.OrdersService
import pl.garrofen.feature.common.orders.network.model.list.NetworkOrders
import pl.garrofen.feature.common.orders.network.model.list.NetworkRetryOrderResult
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkOrderDetails
import pl.garrofen.feature.order.network.model.NetworkDiscountsAndAdditions
import pl.garrofen.feature.orderdetails.ui.dietdetails.network.model.SubscriptionRequest

class OrdersRepositoryImpl @Inject constructor(
    private val service: OrdersService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), OrdersRepository {

    /**
     * The URL is built now, but the request only goes out on subscription, on an io thread.
     * Transformers apply in the order written, so handleSessionExpired sees whatever the two
     * earlier stages emit or fail with.
     */
    override fun getOrders(page: Int, size: Int): Single<NetworkOrders> =
        service.getOrders(getEndpointUrl("v1/orders"), page, size)
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
            .subscribeOn(Schedulers.io())

    override fun getOrderDetails(orderId: Long): Single<NetworkOrderDetails> =
        service.getOrderDetails(getEndpointUrl("v1/orders/$orderId"))
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
            .subscribeOn(Schedulers.io())

    /**
     * The v2 path gives the same NetworkOrderDetails; a non-2xx status surfaces as an exception
     * thrown inside the defaultApiCall block.
     */
    override suspend fun getOrderDetailsV2(orderId: Long) =
        defaultApiCall(sessionManager, gson) { service.getOrderDetailsV2(getEndpointUrl("v2/orders/$orderId")) }

    override suspend fun getCancellableSubscriptionList(subscriptionId: Long) = defaultApiCall(sessionManager, gson) {
        service.getCancellableSubscription(getEndpointUrl("v1/subscriptions/$subscriptionId/cancellable"))
    }

    override suspend fun getSubscriptionsToPauseList(subscriptionId: Long) = defaultApiCall(sessionManager, gson) {
        service.getSubscriptionToPause(getEndpointUrl("v1/subscriptions/$subscriptionId/to-pause"))
    }

    /**
     * A null request becomes one with an empty list, so changeSubscription always sends a body;
     * pause and cancel differ only in the last path segment.
     */
    override suspend fun pauseSubscription(subscriptionId: Long, request: SubscriptionRequest?) = defaultApiCall(sessionManager, gson) {
        service.changeSubscription(getEndpointUrl("v1/subscriptions/$subscriptionId/pause"), request ?: SubscriptionRequest(emptyList()))
    }

    override suspend fun cancelSubscription(subscriptionId: Long, request: SubscriptionRequest?) = defaultApiCall(sessionManager, gson) {
        service.changeSubscription(getEndpointUrl("v1/subscriptions/$subscriptionId/cancel"), request ?: SubscriptionRequest(emptyList()))
    }

    override suspend fun getOrdersV2(page: Int, perPage: Int) =
        defaultApiCall(sessionManager, gson) { service.getOrdersV2(getEndpointUrl("v2/orders"), page, perPage) }

    override suspend fun getDietList(companyId: Long) =
        defaultApiCall(sessionManager, gson) { service.getDietList(getEndpointUrl("v1/diets"), companyId) }

    /**
     * Shares service.getDietList with getDietList; the category id goes into the path while
     * companyId stays a query parameter.
     */
    override suspend fun getDietListByCategory(companyId: Long, dietCategoryId: Long) = defaultApiCall(sessionManager, gson) {
        service.getDietList(getEndpointUrl("v1/diet-categories/$dietCategoryId/diets"), companyId)
    }

    override suspend fun getDietCategoriesList(companyId: Long) =
        defaultApiCall(sessionManager, gson) { service.getDietCategories(getEndpointUrl("v1/diet-categories"), companyId) }

    /**
     * Same transformer chain as getOrders; this retry uses the v1 path, retryOrderV2 the v2 one.
     */
    override fun retryOrder(orderId: Long): Single<NetworkRetryOrderResult> =
        service.retryOrder(getEndpointUrl("v1/orders/$orderId/retry"))
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
            .subscribeOn(Schedulers.io())

    override suspend fun retryOrderV2(orderId: Long) =
        defaultApiCall(sessionManager, gson) { service.retryOrderV2(getEndpointUrl("v2/orders/$orderId/retry")) }

    /**
     * companyId is not a parameter: it is read from the stored company settings when getDiscounts
     * is called, not when the Single is subscribed, so a Single built before the company changes
     * still sends the old id. dietId goes into the path, the other ids are query parameters.
     */
    override fun getDiscounts(
        dietId: Long,
        dietVariantId: Long,
        dietCaloricVariantId: Long,
        deliveryAreaId: Long?,
        userAddressId: Long?,
    ): Single<NetworkDiscountsAndAdditions> =
        service.getDiscounts(
            getEndpointUrl("v1/diets/$dietId/discounts-and-additions"), dietVariantId, dietCaloricVariantId, deliveryAreaId, userAddressId,
            sessionManager.appPreferences.companyStorage.companyId,
        )
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
            .subscribeOn(Schedulers.io())
}
