/*
 * Implements the order summary repository on top of two Retrofit services: one used for calls tied
 * to the user's session and a public one. Each call builds its address with getEndpointUrl from a
 * relative path. Rx calls pass through NetworkRepository transformers in a fixed order: network
 * exceptions, then response unpacking and error handling, then session expiry. Suspend calls go
 * through defaultApiCall with the session manager and gson to produce an ApiResult. Whether a
 * session exists is read once from the stored access token at construction, and that value picks
 * the path for promo codes and deposits.
 */
package pl.garrofen.feature.ordersummary.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.data.api.ApiResult
import pl.garrofen.data.api.defaultApiCall
import pl.garrofen.feature.ordersummary.network.model.NetworkCalculateDeliveryCostRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkDeliveryCostResult
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderResult
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryNoAccountRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkPromoCodeRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkPromoCodeResult
import pl.garrofen.feature.ordersummary.network.model.NetworkRefundableDepositsList
import pl.garrofen.feature.ordersummary.network.model.NetworkStripePaymentCard
import pl.garrofen.feature.ordersummary.network.model.ReferenceDiscountPercent
import pl.garrofen.feature.ordersummary.network.service.OrderSummaryPublicService
import pl.garrofen.feature.ordersummary.network.service.OrderSummaryService
import pl.garrofen.feature.sharedpreferences.AppPreferences

class OrderSummaryRepositoryImpl @Inject constructor(
    private val orderSummaryService: OrderSummaryService,
    private val orderSummaryPublicService: OrderSummaryPublicService,
    appPreferences: AppPreferences,
    override val sessionManager: SessionManager
) : NetworkRepository(), OrderSummaryRepository {
    /**
     * This is captured once, so a login or logout after the repository is created does not change
     * which branch validatePromoCode and getRefundableDepositsList take.
     */
    private val hasSession: Boolean = appPreferences.accessToken != null

    /**
     * The compose order matters: transport failures are mapped first, then the Response is
     * unpacked into its body or an error. handleSessionExpired therefore sees the errors produced
     * by both earlier steps.
     */
    override fun sendOrder(networkOrderSummaryRequest: NetworkOrderSummaryRequest): Single<NetworkOrderResult>
            = orderSummaryService.sendOrder(getEndpointUrl("orders"), networkOrderSummaryRequest)
        .compose(handleNetworkExceptions())
        .compose(unpackResponseAndHandleErrors())
        .compose(handleSessionExpired())

    override fun validatePromoCode(networkPromoCodeRequest: NetworkPromoCodeRequest): Single<NetworkPromoCodeResult>
    = if (hasSession) {
        orderSummaryService.validatePromoCode(getEndpointUrl("orders/promo-code"), networkPromoCodeRequest)
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
    } else {
        // Without a session the handleSessionExpired step is left out, though the same service and
        // endpoint are used.
        orderSummaryService.validatePromoCode(getEndpointUrl("orders/promo-code"), networkPromoCodeRequest)
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
    }

    override suspend fun getRefundableDepositsList(companyId: Long): ApiResult<NetworkRefundableDepositsList, out ApiException> {
        return if (hasSession) {
            defaultApiCall(sessionManager, gson) {
                orderSummaryService.getRefundableDepositsList(getEndpointUrl("deposits"), companyId)
            }
        } else {
            // Guests reach the same deposits path through the public service, with the same
            // companyId query.
            defaultApiCall(sessionManager, gson) {
                orderSummaryPublicService.getRefundableDepositsList(getEndpointUrl("deposits"), companyId)
            }
        }
    }

    override suspend fun getStripePaymentCards(): ApiResult<List<NetworkStripePaymentCard>, out ApiException> {
        // This always goes through the session service, with no hasSession check.
        return defaultApiCall(sessionManager, gson) {
            orderSummaryService.getStripePaymentCards(getEndpointUrl("users/stripe-payment-methods"))
        }
    }

    override suspend fun getCalculatedDeliveryCost(
        companyId: Long,
        requestBody: NetworkCalculateDeliveryCostRequest
    ): ApiResult<NetworkDeliveryCostResult, out ApiException> {
        return defaultApiCall(sessionManager, gson) {
            orderSummaryService.getCalculatedDeliveryCost(getEndpointUrl("orders/delivery-cost"), companyId, requestBody)
        }
    }

    override suspend fun sendNoSessionOrder(requestBody: NetworkOrderSummaryNoAccountRequest): ApiResult<NetworkOrderResult, out ApiException> {
        return defaultApiCall(sessionManager, gson) {
            // Posts to orders/web through orderSummaryService whatever the value of hasSession.
            orderSummaryService.sendNoSessionOrder(getEndpointUrl("orders/web"), requestBody)
        }
    }

    override suspend fun getReferenceDiscountPercent(refCode: String): ApiResult<ReferenceDiscountPercent, out ApiException> {
        return defaultApiCall(sessionManager, gson) {
            // Goes through the public service, passing refCode along with the
            // companies/web/referrer URL.
            orderSummaryPublicService.getReferenceDiscountPercent(getEndpointUrl("companies/web/referrer"), refCode)
        }
    }

}
