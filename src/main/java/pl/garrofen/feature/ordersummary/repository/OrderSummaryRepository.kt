/*
 * Defines the data source contract that the order summary feature relies on, keeping the network
 * services behind it. Its methods come in two styles. sendOrder and validatePromoCode return
 * RxJava Singles that emit the body or an error. The suspend methods return an ApiResult whose
 * error side is typed as an ApiException subtype, so callers match on success or failure instead
 * of handling a raw Response.
 */
package pl.garrofen.feature.ordersummary.repository

import io.reactivex.Single
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.data.api.ApiResult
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

interface OrderSummaryRepository {
    fun sendOrder(networkOrderSummaryRequest: NetworkOrderSummaryRequest): Single<NetworkOrderResult>

    fun validatePromoCode(networkPromoCodeRequest: NetworkPromoCodeRequest): Single<NetworkPromoCodeResult>

    /**
     * The out projection lets an implementation return any ApiException subtype as the error
     * without changing this signature.
     */
    suspend fun getRefundableDepositsList(companyId: Long): ApiResult<NetworkRefundableDepositsList, out ApiException>

    suspend fun getStripePaymentCards(): ApiResult<List<NetworkStripePaymentCard>, out ApiException>

    suspend fun getCalculatedDeliveryCost(
        companyId: Long,
        requestBody: NetworkCalculateDeliveryCostRequest
    ): ApiResult<NetworkDeliveryCostResult, out ApiException>

    /**
     * Takes a request type separate from sendOrder's, for orders placed without an account.
     */
    suspend fun sendNoSessionOrder(requestBody: NetworkOrderSummaryNoAccountRequest): ApiResult<NetworkOrderResult, out ApiException>

    suspend fun getReferenceDiscountPercent(refCode: String): ApiResult<ReferenceDiscountPercent, out ApiException>
}
