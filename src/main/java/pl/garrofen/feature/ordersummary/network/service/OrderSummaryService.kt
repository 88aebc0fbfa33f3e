/*
 * Declares the Retrofit endpoints for the order summary flow: sending orders, checking promo
 * codes, loading refundable deposits and saved Stripe cards, and pricing delivery. Every endpoint
 * takes its full address through @Url, so the caller builds the URL, and every one sends the
 * header Secure: true. The first two return RxJava Singles that wrap the raw Response and leave
 * status handling to the caller. The rest are suspend functions that yield the parsed body
 * directly.
 */
package pl.garrofen.feature.ordersummary.network.service

import io.reactivex.Single
import pl.garrofen.feature.ordersummary.network.model.NetworkCalculateDeliveryCostRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkDeliveryCostResult
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderResult
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryNoAccountRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkPromoCodeRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkPromoCodeResult
import pl.garrofen.feature.ordersummary.network.model.NetworkRefundableDepositsList
import pl.garrofen.feature.ordersummary.network.model.NetworkStripePaymentCard
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface OrderSummaryService {

    /**
     * Because the body is wrapped in Response, a non-2xx status arrives as a value in the Single
     * rather than as an error.
     */
    @Headers("Secure: true")
    @POST
    fun sendOrder(@Url url: String,
                  @Body networkOrderSummaryRequest: NetworkOrderSummaryRequest): Single<Response<NetworkOrderResult>>

    @Headers("Secure: true")
    @PUT
    fun validatePromoCode(@Url url: String,
                          @Body networkOrderSummaryRequest: NetworkPromoCodeRequest): Single<Response<NetworkPromoCodeResult>>


    @Headers("Secure: true")
    @GET
    suspend fun getRefundableDepositsList(
        @Url url: String,
        @Query("companyId") companyId: Long
    ): NetworkRefundableDepositsList


    @Headers("Secure: true")
    @GET
    suspend fun getStripePaymentCards(
        @Url url: String
    ): List<NetworkStripePaymentCard>

    @Headers("Secure: true")
    @POST
    suspend fun getCalculatedDeliveryCost(
        @Url url: String,
        @Query("companyId") companyId: Long,
        @Body requestBody: NetworkCalculateDeliveryCostRequest
    ): NetworkDeliveryCostResult

    @Headers("Secure: true")
    @POST
    suspend fun sendNoSessionOrder(
        @Url url: String,
        @Body requestBody: NetworkOrderSummaryNoAccountRequest
    ): NetworkOrderResult

}
