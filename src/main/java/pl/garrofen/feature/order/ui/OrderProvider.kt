/*
 * Gathers data for the ordering screens: the last order with its diet categories, diet lists,
 * order retries, and discounts with additions turned into shopping-cart entries. Two styles sit
 * side by side. The RxJava methods post Progress and then Success or Error to a shared
 * MutableLiveData, and add their subscriptions to compositeDisposable, which dispose() clears. The
 * suspend V2 methods instead turn each ApiResult into one of the nested sealed result types. Both
 * discount paths choose an area or address id by delivery method and pass each response through
 * mapToOrderAndUi to build the cart data.
 */
package pl.garrofen.feature.order.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import javax.inject.Inject
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.ui.adapter.delegates.addition.UiAddition
import pl.garrofen.data.api.ApiResult
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.chooseadiet.ChooseADietMapper
import pl.garrofen.feature.chooseadiet.repository.ChooseADietRepository
import pl.garrofen.feature.chooseadiet.ui.model.UiChoseADiet
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.common.orders.network.model.list.NetworkRetryOrderResult
import pl.garrofen.feature.common.orders.repository.OrdersRepository
import pl.garrofen.feature.dietconfiguration.repository.DietConfigurationRepository
import pl.garrofen.feature.order.mapper.NetworkDietMapper
import pl.garrofen.feature.order.mapper.OrderMapper
import pl.garrofen.feature.order.mapper.SelectDeliveryDaysDiscountsMapper
import pl.garrofen.feature.order.network.model.DietCategory
import pl.garrofen.feature.order.ui.model.DataQuery
import pl.garrofen.feature.order.ui.model.DiscountsAndAdditions
import pl.garrofen.feature.order.ui.model.LastOrderDietCategories
import pl.garrofen.feature.order.ui.model.UiChooseADiet
import pl.garrofen.feature.order.ui.model.UiRepeatOrder
import pl.garrofen.feature.selectdeliverymeals.ui.model.DeliveryDayDisplayMode
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.defaultPriceScale
import pl.garrofen.utils.generator.RandomGenerator
import timber.log.Timber

class OrderProvider @Inject constructor(
    private val appPreferences: AppPreferences,
    private val orderRepository: OrdersRepository,
    private val selectDeliveryDaysDiscountsMapper: SelectDeliveryDaysDiscountsMapper,
    private val chooseADietRepository: ChooseADietRepository,
    private val chooseADietMapper: ChooseADietMapper,
    private val orderMapper: OrderMapper,
    private val networkDietMapper: NetworkDietMapper,
    private val dietConfigurationRepository: DietConfigurationRepository,
) {

    /**
     * Read once when the provider is built, so a company id stored later is not seen by this
     * instance.
     */
    private val companyId = appPreferences.companyStorage.companyId
    /**
     * Also fixed at construction: a token saved after the provider exists still leaves this true,
     * and getLastOrderV2 keeps skipping the order fetch.
     */
    private val shouldUsePublicHttpClient: Boolean = appPreferences.accessToken == null

    /**
     * Holds the subscriptions from retryOrder, getDiscounts and getDietList. Once disposed, RxJava
     * disposes anything added to it straight away, so those methods only deliver results before
     * dispose() is called.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Each of these LiveData fields is one instance returned by every call of its method, so
     * overlapping calls post into the same stream in the order they finish.
     */
    private val fetchRetryOrderStatusLiveData = MutableLiveData<FetchState<NetworkRetryOrderResult>>()
    private val fetchCartDataStatusLiveData = MutableLiveData<FetchState<List<CartDataWithAdditions>>>()
    private val fetchStatusDietLiveData = MutableLiveData<FetchState<List<UiChoseADiet>>>()

    /**
     * An error while fetching orders returns Error at once, without categories, but a category
     * error is absorbed into an empty list, so Success can carry a null order, no categories, or
     * both.
     */
    suspend fun getLastOrderV2(): LastOrderResult {
        var order: UiRepeatOrder? = null
        // Without an access token there is no order history to fetch.
        if (!shouldUsePublicHttpClient) {
            // Requests a first page of size one, so at most one order is mapped.
            when (val result = orderRepository.getOrdersV2(page = 0, perPage = 1)) {
                is ApiResult.Success -> {
                    val mapped = orderMapper.mapFromNetwork(result.data)
                    // A null mapping or an order with an empty dietList both become null, so the
                    // result never holds an order without diets.
                    order = if (mapped?.dietList?.isNotEmpty() == true) mapped else null
                }
                is ApiResult.Error -> return LastOrderResult.Error(result.error)
            }
        }
        // Runs even when the order was skipped or dropped, so guests still get categories.
        val categories = when (val categoriesResult = getDietCategoriesList()) {
            is DietCategoriesListResult.Success -> categoriesResult.data
            is DietCategoriesListResult.Error -> emptyList()
        }
        return LastOrderResult.Success(LastOrderDietCategories(order = order, categories = categories))
    }

    /**
     * A null categoryId loads every diet of the company; any other value narrows the list to that
     * category. A null content in the response maps to an empty list.
     */
    suspend fun getDietsList(categoryId: Long?): DietListResult {
        val result = when (categoryId) {
            null -> orderRepository.getDietList(companyId)
            else -> orderRepository.getDietListByCategory(companyId = companyId, dietCategoryId = categoryId)
        }
        return when (result) {
            is ApiResult.Success -> {
                val mapped = networkDietMapper.mapFromNetwork(result.data?.content ?: emptyList())
                DietListResult.Success(data = mapped)
            }

            is ApiResult.Error -> {
                DietListResult.Error(exception = result.error)
            }
        }
    }

    /**
     * Progress is posted before the request starts, and the outcome arrives later from an io
     * thread through postValue.
     */
    fun retryOrder(orderId: Long): MutableLiveData<FetchState<NetworkRetryOrderResult>> {
        fetchRetryOrderStatusLiveData.postValue(FetchState.Progress())
        compositeDisposable += orderRepository.retryOrder(orderId = orderId)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { fetchRetryOrderStatusLiveData.postValue(FetchState.Error(it)) },
                onSuccess = { fetchRetryOrderStatusLiveData.postValue(FetchState.Success(it)) },
            )
        return fetchRetryOrderStatusLiveData
    }

    /**
     * A direct translation from ApiResult into RetryOrderResult, with no state or LiveData
     * involved.
     */
    suspend fun retryOrderV2(orderId: Long): RetryOrderResult = when (val result = orderRepository.retryOrderV2(orderId)) {
        is ApiResult.Success -> RetryOrderResult.Success(result.data)
        is ApiResult.Error -> RetryOrderResult.Error(result.error)
    }

    /**
     * Builds one Single per query, maps each response to a cart entry, then merges them. An empty
     * set yields Success with an empty list, and any failing request turns the whole batch into
     * Error.
     */
    fun getDiscounts(dataQuery: HashSet<DataQuery>): MutableLiveData<FetchState<List<CartDataWithAdditions>>> {
        fetchCartDataStatusLiveData.postValue(FetchState.Progress())
        val discountSingles = dataQuery.map { query ->
            val deliveryAreaId = when (query.deliveryMethod) {
                DeliveryMethod.DELIVERY -> null
                DeliveryMethod.PICKUP -> query.deliveryAreaId
            }
            val userAddressId = when (query.deliveryMethod) {
                DeliveryMethod.DELIVERY -> query.addressData?.userAddressId
                DeliveryMethod.PICKUP -> null
            }
            orderRepository.getDiscounts(
                dietId = query.dietId,
                dietVariantId = query.dietVariantId,
                dietCaloricVariantId = query.dietCaloricVariantId,
                deliveryAreaId = deliveryAreaId,
                userAddressId = userAddressId,
            )
                .map(selectDeliveryDaysDiscountsMapper::mapFromNetwork)
                .map { mapToOrderAndUi(it, query) }
        }
        // flatMap subscribes each Single on io, so the requests run at once and toList gathers
        // them in finishing order, not in set order.
        val disposable = Flowable.fromIterable(discountSingles)
            .flatMap { it.subscribeOn(Schedulers.io()).toFlowable() }.toList()
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { fetchCartDataStatusLiveData.postValue(FetchState.Error(it)) },
                onSuccess = { fetchCartDataStatusLiveData.postValue(FetchState.Success(it)) },
            )
        // Registered so dispose() can cancel the batch while it is still running.
        compositeDisposable.addAll(disposable)
        return fetchCartDataStatusLiveData
    }

    /**
     * Runs the queries one after another. The first error returns Error and discards entries
     * already built, and an empty set returns Success with an empty list. The order of the results
     * follows the HashSet's iteration order.
     */
    suspend fun getDiscountsV2(dataQuery: HashSet<DataQuery>): DiscountsResult {
        val results = mutableListOf<CartDataWithAdditions>()
        for (query in dataQuery) {
            val deliveryAreaId = when (query.deliveryMethod) {
                DeliveryMethod.DELIVERY -> null
                DeliveryMethod.PICKUP -> query.deliveryAreaId
            }
            val userAddressId = when (query.deliveryMethod) {
                DeliveryMethod.DELIVERY -> query.addressData?.userAddressId
                DeliveryMethod.PICKUP -> null
            }
            when (val result = dietConfigurationRepository.getDiscountsAndAdditions(
                dietId = query.dietId,
                dietVariantId = query.dietVariantId,
                dietCaloricVariantId = query.dietCaloricVariantId,
                deliveryAreaId = deliveryAreaId,
                userAddressId = userAddressId,
                companyId = companyId,
            )) {
                is ApiResult.Success -> results.add(
                    mapToOrderAndUi(selectDeliveryDaysDiscountsMapper.mapFromNetwork(result.data), query),
                )
                is ApiResult.Error -> return DiscountsResult.Error(result.error)
            }
        }
        return DiscountsResult.Success(results)
    }

    /**
     * Maps each diet in the response's content through chooseADietMapper. Errors are logged with
     * Timber before Error is posted.
     */
    fun getDietList(): LiveData<FetchState<List<UiChoseADiet>>> {
        fetchStatusDietLiveData.postValue(FetchState.Progress())
        compositeDisposable += chooseADietRepository
            .getDiets()
            .map { chooseADiet ->
                chooseADiet.content.map { chooseADietMapper.mapFromNetwork(it) }
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    Timber.e("FetchState Error: $it")
                    fetchStatusDietLiveData.postValue(FetchState.Error(it))
                },
                onSuccess = {
                    fetchStatusDietLiveData.postValue(FetchState.Success(it))
                },
            )
        return fetchStatusDietLiveData
    }

    /**
     * Builds a cart entry for one query. Fields that later steps fill, such as names, calendar
     * days, totals and selected periods, start empty or at zero.
     */
    private fun mapToOrderAndUi(
        discountsAndAdditions: DiscountsAndAdditions,
        dataQuery: DataQuery,
    ): CartDataWithAdditions {
        // Pickup orders take pickupPrice and delivery orders take price, so a query's delivery
        // method decides which amount becomes dietPrice.
        val priceWithDietCompensation = when (dataQuery.deliveryMethod) {
            DeliveryMethod.DELIVERY -> discountsAndAdditions.price
            DeliveryMethod.PICKUP -> discountsAndAdditions.pickupPrice
        }

        val companySettingsMealsSelectionPeriod = appPreferences.companyStorage.mealsSelectionPeriod
        // Any value other than "DELIVERY", null included, falls back to DAY mode.
        val deliveryDaysMode = when (companySettingsMealsSelectionPeriod) {
            "DAY" -> DeliveryDayDisplayMode.DAY
            "DELIVERY" -> DeliveryDayDisplayMode.DELIVERY
            else -> DeliveryDayDisplayMode.DAY
        }

        // orderDietId keeps the query's value when present, otherwise it gets a fresh random id,
        // and selectedDistrictId is always random. The user discounts become null only when they
        // equal BigDecimal zero at scale 1, because BigDecimal.equals compares scale too: 0.0
        // becomes null, while 0 or 0.00 are kept as they are. testOrderPeriodsIds keeps only the
        // ids of periods flagged testOrder.
        val shoppingCartData = ShoppingCartData(
            dietId = dataQuery.dietId,
            orderDietId = dataQuery.orderDietId ?: RandomGenerator.generateRandomLong(10),
            dietVariantId = dataQuery.dietVariantId,
            dietCaloricVariantId = dataQuery.dietCaloricVariantId,
            dietCaloricVariantTag = "",
            dietName = "",
            startDeliveryDays = 0,
            dietPrice = priceWithDietCompensation,
            stringCalendarDays = listOf(),
            totalPrice = BigDecimal.ZERO,
            discountPrice = BigDecimal.ZERO,
            calories = discountsAndAdditions.calories,
            caloriesDisplayName = discountsAndAdditions.caloriesDisplayName,
            dietCategory = discountsAndAdditions.dietName,
            dietDescription = dataQuery.dietDescription,
            dietVariantName = discountsAndAdditions.dietVariantName,
            discount = BigDecimal.ZERO,
            userDiscount = if (discountsAndAdditions.userDiscount == BigDecimal.ZERO.setScale(1)) null else discountsAndAdditions.userDiscount,
            userDiscountAmount = if (discountsAndAdditions.userDiscountAmount == BigDecimal.ZERO.setScale(1)) null else discountsAndAdditions.userDiscountAmount,
            selectedDietDiscount = null,
            additions = listOf(),
            selectedDistrictId = RandomGenerator.generateRandomLong(10),
            mealsSelectionEnabled = dataQuery.mealsSelectionEnabled,
            menuSelectionEnabled = dataQuery.menuSelectionEnabled,
            dietVariantMeals = dataQuery.dietVariantMeals,
            dietOwner = dataQuery.dietOwner,
            userAddressId = 0L,
            addressData = null,
            testOrderPeriodsIds = discountsAndAdditions.orderPeriods.filter { it.testOrder }.map { it.itemId },
            selectedOrderPeriodIds = listOf(),
            excludedDietVariantMealIds = listOf(),
            excludedDatesFromAdditions = listOf(),
            businessPrice = BigDecimal.ZERO,
            oneTimeAdditionsPrice = BigDecimal.ZERO.defaultPriceScale(),
            oneTimeProductsPrice = BigDecimal.ZERO.defaultPriceScale(),
            deliveryDayDisplayMode = deliveryDaysMode,
            menuType = dataQuery.menuType,
        )
        // The additions offered by the response travel beside the cart data, whose own additions
        // list starts empty.
        return CartDataWithAdditions(shoppingCartData = shoppingCartData, additions = discountsAndAdditions.addition)
    }

    /**
     * Cancels pending requests, so their LiveData never receives a result. Calls made after this
     * point post Progress but are disposed as soon as they are added.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }

    /**
     * Pairs a cart entry with the additions available for its diet configuration.
     */
    data class CartDataWithAdditions(
        val shoppingCartData: ShoppingCartData,
        val additions: List<UiAddition>,
    )

    /**
     * On Error, no categories are fetched, since the order request failed before that step.
     */
    sealed class LastOrderResult {
        data class Success(val data: LastOrderDietCategories) : LastOrderResult()
        data class Error(val exception: ApiException) : LastOrderResult()
    }

    /**
     * Success holds categories whose null names have been replaced with empty strings.
     */
    sealed class DietCategoriesListResult {
        data class Success(val data: List<DietCategory>) : DietCategoriesListResult()
        data class Error(val exception: ApiException) : DietCategoriesListResult()
    }

    sealed class DietListResult {
        data class Success(val data: List<UiChooseADiet>) : DietListResult()
        data class Error(val exception: ApiException) : DietListResult()
    }

    sealed class RetryOrderResult {
        data class Success(val data: NetworkRetryOrderResult) : RetryOrderResult()
        data class Error(val exception: ApiException) : RetryOrderResult()
    }

    sealed class DiscountsResult {
        data class Success(val data: List<CartDataWithAdditions>) : DiscountsResult()
        data class Error(val exception: ApiException) : DiscountsResult()
    }

    /**
     * Null category names are copied to empty strings, and a null content becomes an empty list.
     */
    private suspend fun getDietCategoriesList() = when (val result = orderRepository.getDietCategoriesList(companyId)) {
        is ApiResult.Success -> DietCategoriesListResult.Success(
            data = result.data?.content?.map { it.copy(name = it.name ?: "") } ?: emptyList(),
        )
        is ApiResult.Error -> DietCategoriesListResult.Error(exception = result.error)
    }
}
