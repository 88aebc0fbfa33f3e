/*
 * Retrofit interface with two suspend GET calls, each taking its full address from the caller
 * through @Url plus one query parameter, so the endpoint path is chosen outside this interface.
 * Each call returns the parsed body.
 */
package pl.garrofen.feature.ordersummary.network.service

import pl.garrofen.feature.ordersummary.network.model.NetworkRefundableDepositsList
import pl.garrofen.feature.ordersummary.network.model.ReferenceDiscountPercent
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** The order summary calls made without the user's token. */
interface OrderSummaryPublicService {
    @GET
    suspend fun getRefundableDepositsList(@Url url: String, @Query("companyId") companyId: Long): NetworkRefundableDepositsList

    @GET
    suspend fun getReferenceDiscountPercent(@Url url: String, @Query("refCode") refCode: String): ReferenceDiscountPercent
}
