/*
 * Each sealed result pairs an Error holding an ApiException with a Success holding the mapped
 * data, so callers handle both outcomes with a when over two cases instead of catching exceptions.
 * Only ReferenceDiscountPercentResult allows a null success value.
 */
package pl.garrofen.feature.ordersummary.ui

import java.math.BigDecimal
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.feature.ordersummary.ui.model.UiOrderResult
import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit
import pl.garrofen.feature.ordersummary.ui.model.UiStripePaymentCard

sealed class RefundableDepositsListResult {
    data class Error(val exception: ApiException) : RefundableDepositsListResult()
    data class Success(val data: List<UiRefundableDeposit>) : RefundableDepositsListResult()
}

sealed class StripePaymentCardsResult {
    data class Error(val exception: ApiException) : StripePaymentCardsResult()
    data class Success(val data: List<UiStripePaymentCard>) : StripePaymentCardsResult()
}

sealed class CalculatedDeliveryCostResult {
    data class Error(val exception: ApiException) : CalculatedDeliveryCostResult()
    /**
     * Success requires a non-null cost, so a missing cost from the network has to be resolved
     * before this is built.
     */
    data class Success(val deliveryCost: BigDecimal) : CalculatedDeliveryCostResult()
}

sealed class SendOrderNoSessionResult {
    data class Error(val exception: ApiException) : SendOrderNoSessionResult()
    data class Success(val result: UiOrderResult) : SendOrderNoSessionResult()
}

sealed class ReferenceDiscountPercentResult {
    data class Error(val exception: ApiException) : ReferenceDiscountPercentResult()
    data class Success(val referenceDiscountPercent: Double?) : ReferenceDiscountPercentResult()
}
