/*
 * Sends orders and promo-code checks and fetches refundable deposits, saved Stripe cards, delivery
 * cost, login availability and referral discounts, wrapping each repository reply into a UI-level
 * result. The two Rx flows, sendOrder and validatePromoCode, post Progress, then Success or Error,
 * into one LiveData per operation kept for the provider's lifetime. Their subscriptions live in a
 * shared CompositeDisposable that dispose() ends. The suspend functions instead turn each
 * ApiResult into a sealed result type and return it to the caller directly.
 */
package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import javax.inject.Inject
import pl.garrofen.data.api.ApiResult
import pl.garrofen.feature.common.deliveryaddress.repository.DeliveryAddressRepository
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.userprofile.UserProfileUpdater
import pl.garrofen.feature.deliveryaddress.ui.zoneddetails.model.CheckUserLoginRequest
import pl.garrofen.feature.ordersummary.network.mapper.OrderSummaryRequestMapper
import pl.garrofen.feature.ordersummary.network.mapper.PromoCodeRequestMapper
import pl.garrofen.feature.ordersummary.network.model.NetworkCalculateDeliveryCostRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryNoAccountRequest
import pl.garrofen.feature.ordersummary.repository.OrderSummaryRepository
import pl.garrofen.feature.ordersummary.ui.mapper.OrderSummaryOrderResultMapper
import pl.garrofen.feature.ordersummary.ui.mapper.PromoCodeResultMapper
import pl.garrofen.feature.ordersummary.ui.mapper.RefundableDepositsListMapper
import pl.garrofen.feature.ordersummary.ui.model.OrderData
import pl.garrofen.feature.ordersummary.ui.model.OrderDiet
import pl.garrofen.feature.ordersummary.ui.model.PromoCodeData
import pl.garrofen.feature.ordersummary.ui.model.UiOrderResult
import pl.garrofen.feature.ordersummary.ui.model.UiPromoCodeResult
import pl.garrofen.feature.ordersummary.ui.model.UiStripePaymentCard
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.defaultPriceScale

class OrderSummaryProvider @Inject constructor(
    private val orderSummaryRepository: OrderSummaryRepository,
    private val deliveryAddressRepository: DeliveryAddressRepository,
    private val requestMapper: OrderSummaryRequestMapper,
    private val orderResultMapper: OrderSummaryOrderResultMapper,
    private val validatePromoCodeMapper: PromoCodeRequestMapper,
    private val promoCodeResultMapper: PromoCodeResultMapper,
    private val userProfileUpdater: UserProfileUpdater,
    private val appPreferences: AppPreferences,
    private val refundableDepositsListMapper: RefundableDepositsListMapper
) {
    /**
     * Holds every subscription started by sendOrder and validatePromoCode; once dispose() has run,
     * RxJava disposes anything added later at once, so this provider cannot run those flows again.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * One LiveData is shared by all sendOrder calls, so an observer from an earlier call also
     * receives the states of later ones.
     */
    private val addOrderDataState: MutableLiveData<FetchState<UiOrderResult>> = MutableLiveData()
    private val validatePromoCodeState: MutableLiveData<FetchState<UiPromoCodeResult>> =
        MutableLiveData()

    /**
     * Read once at construction, so a token saved or cleared afterwards does not change what
     * getStripePaymentCards does.
     */
    private val hasSession: Boolean = appPreferences.accessToken != null

    fun sendOrder(orderData: OrderData): LiveData<FetchState<UiOrderResult>> {
        // postValue hands the value to the main thread later, and LiveData keeps only the newest
        // pending value, so Progress can be replaced by the result before observers see it.
        addOrderDataState.postValue(FetchState.Progress())
        // subscribeOn(Schedulers.io()) moves the request mapping, the network call and the result
        // mapping all onto an IO thread; only the posted states reach observers.
        compositeDisposable += Single.just(orderData)
            .map(requestMapper::mapToNetwork)
            .flatMap(orderSummaryRepository::sendOrder)
            .map {
                // The names come from the stored user profile, and false plus null mean no account
                // is created and no password is passed, unlike the no-session path.
                with(orderData) {
                    orderResultMapper.mapFromNetwork(
                        it,
                        isAllPaidWithPoints,
                        isPaidWithSavedCard,
                        isAllPaidWithPromoCode,
                        diets,
                        promoCode.orEmpty(),
                        deliveryCost,
                        appPreferences.userProfile.firstName,
                        appPreferences.userProfile.lastName,
                        false,
                        null
                    )
                }
            }
            .doOnSuccess { userProfileUpdater.pointsChanged(it.loyaltyPoints) }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { addOrderDataState.postValue(FetchState.Success(it)) },
                onError = { addOrderDataState.postValue(FetchState.Error(it)) }
            )

        return addOrderDataState
    }

    /**
     * Follows the sendOrder pattern: posts Progress, maps the code to a request, calls the
     * repository on IO, then posts Success or Error to the shared LiveData.
     */
    fun validatePromoCode(promoCode: PromoCodeData): LiveData<FetchState<UiPromoCodeResult>> {
        validatePromoCodeState.postValue(FetchState.Progress())
        compositeDisposable += Single.just(promoCode)
            .map(validatePromoCodeMapper::mapToNetwork)
            .flatMap(orderSummaryRepository::validatePromoCode)
            .map(promoCodeResultMapper::mapFromNetwork)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { validatePromoCodeState.postValue(FetchState.Success(it)) },
                onError = { validatePromoCodeState.postValue(FetchState.Error(it)) }
            )

        return validatePromoCodeState
    }

    /**
     * The company id comes from preferences, and a network error is passed on unchanged inside
     * RefundableDepositsListResult.Error.
     */
    suspend fun getRefundableDepositsList(): RefundableDepositsListResult =
        when (val result =
            orderSummaryRepository.getRefundableDepositsList(appPreferences.companyStorage.companyId)) {
            is ApiResult.Error -> RefundableDepositsListResult.Error(result.error)
            is ApiResult.Success -> RefundableDepositsListResult.Success(
                refundableDepositsListMapper.mapFromNetwork(
                    result.data
                )
            )
        }

    /**
     * With no session, no request is made and Success holds an empty list. A null list in the
     * reply also gives an empty list, and null card fields become empty strings.
     */
    suspend fun getStripePaymentCards(): StripePaymentCardsResult = when (val result =
        if (hasSession) orderSummaryRepository.getStripePaymentCards()
        else ApiResult.Success(listOf())) {
        is ApiResult.Error -> StripePaymentCardsResult.Error(result.error)
        is ApiResult.Success -> StripePaymentCardsResult.Success(
            result.data?.map { card ->
                UiStripePaymentCard(
                    paymentCard = card.paymentCard.orEmpty(),
                    paymentMethodId = card.paymentMethodId.orEmpty()
                )
            } ?: listOf()
        )
    }

    /**
     * A missing deliveryCost counts as zero, and both it and a real value are passed through
     * defaultPriceScale before being returned.
     */
    suspend fun getCalculatedDeliveryCost(
        requestBody: NetworkCalculateDeliveryCostRequest
    ): CalculatedDeliveryCostResult =
        when (val result =
            orderSummaryRepository.getCalculatedDeliveryCost(
                appPreferences.companyStorage.companyId,
                requestBody
            )) {
            is ApiResult.Error -> CalculatedDeliveryCostResult.Error(result.error)
            is ApiResult.Success -> CalculatedDeliveryCostResult.Success(
                (result.data?.deliveryCost ?: BigDecimal.ZERO).defaultPriceScale()
            )
        }

    /**
     * Cancels any request still in flight, so its result is never posted to the LiveData.
     */
    fun dispose(){
        compositeDisposable.dispose()
    }

    /**
     * Any Error, including a failed connection, yields false; any Success yields true, whatever
     * its body holds.
     */
    suspend fun isUserLoginAvailable(login: String): Boolean = when (deliveryAddressRepository.checkUserLogin(
        CheckUserLoginRequest(login)
    )) {
        is ApiResult.Error -> false
        is ApiResult.Success -> true
    }

    /**
     * Points and saved-card flags are always false here, and the promo code, names and createUser
     * flag are taken from the request body. The password is passed to the mapper only so that it
     * appears in the result.
     */
    suspend fun sendNoSessionOrder(
        requestBody: NetworkOrderSummaryNoAccountRequest,
        isAllPaidWithPromoCode: Boolean,
        deliveryCost: BigDecimal,
        orderDietList: List<OrderDiet>,
        password: String
    ): SendOrderNoSessionResult =
        when (val result = orderSummaryRepository.sendNoSessionOrder(requestBody)) {
            is ApiResult.Error -> SendOrderNoSessionResult.Error(result.error)
            is ApiResult.Success -> SendOrderNoSessionResult.Success(
                orderResultMapper.mapFromNetwork(
                    result.data,
                    false,
                    false,
                    isAllPaidWithPromoCode,
                    orderDietList,
                    requestBody.promoCode.orEmpty(),
                    deliveryCost,
                    requestBody.firstName,
                    requestBody.lastName,
                    requestBody.createUser,
                    password
                )
            )
        }

    /**
     * Only referenceDiscountPercent from the reply is kept; errors are wrapped unchanged.
     */
    suspend fun getReferenceDiscountPercent(refCode: String) =
        when (val result = orderSummaryRepository.getReferenceDiscountPercent(refCode)) {
            is ApiResult.Error -> ReferenceDiscountPercentResult.Error(result.error)
            is ApiResult.Success -> ReferenceDiscountPercentResult.Success(result.data.referenceDiscountPercent)
        }
}
