/*
 * Loads the details of one diet within an order and runs subscription actions (listing cancellable
 * and pausable subscriptions, pausing, cancelling), turning each repository ApiResult into its own
 * sealed result type. getDietDetails chains two suspend calls: it fetches the order and maps it to
 * DietAndUi, then fetches the order periods for that diet variant and company to fill in the
 * delivery weekdays. A failure at either step ends the chain with Error. getOrderDetails is an Rx
 * path that posts Progress and then the mapped result or error to one shared LiveData.
 */
package pl.garrofen.feature.orderdetails.ui.dietdetails

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.parcelize.Parcelize
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.data.api.ApiResult
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkCancellableSubscription
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkOrderDetails
import pl.garrofen.feature.common.orders.network.model.orderdetails.NetworkSubscriptionToPause
import pl.garrofen.feature.common.orders.repository.OrdersRepository
import pl.garrofen.feature.dietconfiguration.repository.DietConfigurationRepository
import pl.garrofen.feature.orderdetails.ui.dietdetails.mapper.DietDetailsMapper
import pl.garrofen.feature.orderdetails.ui.dietdetails.model.DietDetailsQuery
import pl.garrofen.feature.orderdetails.ui.dietdetails.model.UiAddressAndAdditions
import pl.garrofen.feature.orderdetails.ui.dietdetails.network.model.SubscriptionRequest
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiDietData
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint
import pl.garrofen.feature.sharedpreferences.AppPreferences

class DietDetailsProvider @Inject constructor(
    private val repository: OrdersRepository,
    private val dietConfigurationRepository: DietConfigurationRepository,
    private val dietDetailsMapper: DietDetailsMapper,
    private val appPreferences: AppPreferences
) {
    /**
     * Holds the Rx subscriptions started by getOrderDetails; each call adds one more.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * A single instance serves every getOrderDetails call, so all callers observe the same
     * LiveData and a later request's result overwrites an earlier one.
     */
    private val dietDetailsLiveData = MutableLiveData<FetchState<DietAndUi>>()

    /**
     * The periods request runs only after the order request succeeds; the first failing call's
     * exception becomes the Error result.
     */
    suspend fun getDietDetails(orderId: Long, orderDietId: Long): DietDetailsResult =
        when (val orderDetailsResult = repository.getOrderDetailsV2(orderId)) {
            is ApiResult.Error -> DietDetailsResult.Error(orderDetailsResult.error)
            is ApiResult.Success<NetworkOrderDetails> -> {
                // The mapper gets the whole order response and both IDs; the variant and order
                // period IDs used below are read from its result.
                val ui =
                    dietDetailsMapper.mapToUi(
                        orderDetailsResult.data,
                        orderDietId,
                        orderId
                    )
                val dietVariantId = ui.dietData.dietVariantId
                // The company ID comes from stored preferences, so the periods found depend on the
                // company saved on the device.
                val companyId = appPreferences.companyStorage.companyId

                when (val periodsResult = dietConfigurationRepository.getOrderPeriodsDetailsList(dietVariantId, companyId)) {
                    is ApiResult.Error -> DietDetailsResult.Error(periodsResult.error)
                    is ApiResult.Success -> {
                        // Periods from every returned entry are merged, and a null period list
                        // counts as empty. The first period whose ID matches the order's is used;
                        // if none matches, orderPeriod is null and no delivery days are added.
                        val orderPeriod = periodsResult.data.map { it.orderPeriods ?: emptyList() }.flatten()
                            .find { it.orderPeriodId == ui.dietData.orderPeriodId }
                        // Days of week numbered 1 (Monday) to 7 (Sunday)
                        val deliveryDaysOfWeek = buildList {
                            // The checks run Monday to Sunday, so the list is ascending; a period
                            // delivering Monday, Wednesday and Friday yields [1, 3, 5].
                            if (orderPeriod?.deliveryOnMonday == true) add(1)
                            if (orderPeriod?.deliveryOnTuesday == true) add(2)
                            if (orderPeriod?.deliveryOnWednesday == true) add(3)
                            if (orderPeriod?.deliveryOnThursday == true) add(4)
                            if (orderPeriod?.deliveryOnFriday == true) add(5)
                            if (orderPeriod?.deliveryOnSaturday == true) add(6)
                            if (orderPeriod?.deliveryOnSunday == true) add(7)
                        }
                        // Only deliveryDaysOfWeek is replaced in the mapped value, so any days the
                        // mapper filled in are overwritten.
                        DietDetailsResult.Success(ui.copy(deliveryDaysOfWeek = deliveryDaysOfWeek))
                    }
                }
            }
        }

    /**
     * Passes the repository response through unchanged; Success may hold null because the response
     * type is nullable.
     */
    suspend fun getCancellableSubscriptionList(subscriptionId: Long): CancellableSubscriptionListResult {
        return when (val result = repository.getCancellableSubscriptionList(subscriptionId)) {
            is ApiResult.Error -> CancellableSubscriptionListResult.Error(result.error)
            is ApiResult.Success -> {
                CancellableSubscriptionListResult.Success(result.data)
            }
        }
    }

    sealed class CancellableSubscriptionListResult {
        data class Success(val response: NetworkCancellableSubscription?) : CancellableSubscriptionListResult()
        data class Error(val exception: ApiException) : CancellableSubscriptionListResult()
    }

    /**
     * Same pass-through as getCancellableSubscriptionList, but for subscriptions that can be
     * paused.
     */
    suspend fun getSubscriptionsToPauseList(subscriptionId: Long): SubscriptionsToPauseResult {
        return when (val result = repository.getSubscriptionsToPauseList(subscriptionId)) {
            is ApiResult.Error -> SubscriptionsToPauseResult.Error(result.error)
            is ApiResult.Success -> {
                SubscriptionsToPauseResult.Success(result.data)
            }
        }
    }

    sealed class SubscriptionsToPauseResult {
        data class Success(val response: NetworkSubscriptionToPause?) : SubscriptionsToPauseResult()
        data class Error(val exception: ApiException) : SubscriptionsToPauseResult()
    }

    /**
     * The request may be null and is forwarded as is; a success payload is dropped, so callers
     * only learn that the call succeeded.
     */
    suspend fun pauseSubscription(subscriptionId: Long, subscriptionRequest: SubscriptionRequest?): PauseSubscriptionResult {
        return when (val result = repository.pauseSubscription(subscriptionId, subscriptionRequest)) {
            is ApiResult.Error -> PauseSubscriptionResult.Error(result.error)
            is ApiResult.Success -> {
                PauseSubscriptionResult.Success
            }
        }
    }

    sealed class PauseSubscriptionResult {
        object Success : PauseSubscriptionResult()
        data class Error(val exception: ApiException) : PauseSubscriptionResult()
    }

    /**
     * Works like pauseSubscription but calls the repository's cancel endpoint.
     */
    suspend fun cancelSubscription(subscriptionId: Long, subscriptionRequest: SubscriptionRequest?): CancelSubscriptionResult {
        return when (val result = repository.cancelSubscription(subscriptionId, subscriptionRequest)) {
            is ApiResult.Error -> CancelSubscriptionResult.Error(result.error)
            is ApiResult.Success -> {
                CancelSubscriptionResult.Success
            }
        }
    }

    sealed class CancelSubscriptionResult {
        object Success : CancelSubscriptionResult()
        data class Error(val exception: ApiException) : CancelSubscriptionResult()
    }

    /**
     * postValue may be called from any thread and delivers on the main thread; if several posts
     * land before delivery, observers see only the last, so Progress can be skipped when the
     * result comes quickly.
     */
    fun getOrderDetails(dietDetailsQuery: DietDetailsQuery): LiveData<FetchState<DietAndUi>> {
        dietDetailsLiveData.postValue(FetchState.Progress())

        // The mapping runs inside the Rx chain, so an exception from either the request or the
        // mapper reaches onError.
        compositeDisposable += repository.getOrderDetails(dietDetailsQuery.orderId)
            .map { orderDetailsResponse ->
                return@map dietDetailsMapper.mapToUi(orderDetailsResponse, dietDetailsQuery.orderDietId, dietDetailsQuery.orderId)
            }.subscribeBy(
                onError = dietDetailsLiveData::onOrderDetailsError,
                onSuccess = dietDetailsLiveData::onOrderDetailsSuccess
            )

        // Returned at once, before the request finishes; observers receive the result later
        // through the same object.
        return dietDetailsLiveData
    }

    sealed class DietDetailsResult {
        data class Success(val response: DietAndUi) : DietDetailsResult()
        data class Error(val exception: ApiException) : DietDetailsResult()
    }

    /**
     * Parcelize generates the Parcelable code, so every property type here must itself be
     * parcelable for the class to compile and to be put into a Bundle.
     */
    @Parcelize
    data class DietAndUi(
        val dietData: UiDietData,
        val addressAndAdditionsList: List<UiAddressAndAdditions>,
        val deliveryDaysOfWeek: List<Int>,
        val orderPrice: BigDecimal,
        val orderAddress: SelectedDeliveryAddressData,
        val deliveryMethod: DeliveryMethod?,
        val orderPickupPoint: UiPickupPoint?,
    ) : Parcelable
}
