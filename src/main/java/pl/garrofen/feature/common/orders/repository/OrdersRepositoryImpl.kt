package pl.garrofen.feature.common.orders.repository

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.data.api.defaultApiCall
import pl.garrofen.feature.common.orders.network.OrdersService
import pl.garrofen.feature.common.orders.network.model.list.NetworkOrders
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkOrderDetails
import pl.garrofen.feature.orderdetails.ui.dietdetails.network.model.SubscriptionRequest

class OrdersRepositoryImpl @Inject constructor(
    private val service: OrdersService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), OrdersRepository {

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

    override suspend fun getOrderDetailsV2(orderId: Long) =
        defaultApiCall(sessionManager, gson) { service.getOrderDetailsV2(getEndpointUrl("v2/orders/$orderId")) }

    override suspend fun getCancellableSubscriptionList(subscriptionId: Long) = defaultApiCall(sessionManager, gson) {
        service.getCancellableSubscription(getEndpointUrl("v1/subscriptions/$subscriptionId/cancellable"))
    }

    override suspend fun getSubscriptionsToPauseList(subscriptionId: Long) = defaultApiCall(sessionManager, gson) {
        service.getSubscriptionToPause(getEndpointUrl("v1/subscriptions/$subscriptionId/to-pause"))
    }

    override suspend fun pauseSubscription(subscriptionId: Long, request: SubscriptionRequest?) = defaultApiCall(sessionManager, gson) {
        service.changeSubscription(getEndpointUrl("v1/subscriptions/$subscriptionId/pause"), request ?: SubscriptionRequest(emptyList()))
    }

    override suspend fun cancelSubscription(subscriptionId: Long, request: SubscriptionRequest?) = defaultApiCall(sessionManager, gson) {
        service.changeSubscription(getEndpointUrl("v1/subscriptions/$subscriptionId/cancel"), request ?: SubscriptionRequest(emptyList()))
    }
}
