package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.binaryfork.spanny.Spanny
import java.math.BigDecimal
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.ordersummary.ui.model.UiAddition
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiEmailAddress
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOptions
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeliveryCost
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeposits
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiPayByLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPaymentMethod
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedDeliveryAddress
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscountAmount
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.userdata.ui.model.UiDietOwner
import pl.garrofen.utils.AppDateUtils

class OrderSummaryViewModel(
    private val appPreferences: AppPreferences,
    private val locale: Locale,

    private val uiState: StateFlow<UiOrderSummaryState>,
    private val orderSummaryItems: MutableLiveData<List<UiOrderSummaryItem>>,
) : ViewModel() {
    /**
     * Must be assigned before any method that reads it runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var shoppingCartData: List<ShoppingCartData>

    /**
     * Every cart entry is checked against the test period ids of the first entry only. An empty
     * cart, or a null id list on the first entry, gives false.
     */
    private fun isAnyTestDietInShoppingCart(): Boolean = shoppingCartData.firstOrNull()?.testOrderPeriodsIds?.let { testOrdersIds ->
        shoppingCartData.map { it.orderPeriodId }.any { it in testOrdersIds }
    } ?: false

    private fun getOrderInfoList(): List<UiOrderInfo> {
        val result = mutableListOf<UiOrderInfo>()
        var firstGetInitialDietOwner: UiDietOwner? = null

        shoppingCartData.forEach {
            // This is reassigned on every entry, so each row gets its own owner. When an entry has
            // none, the profile's sole diet owner is used, if there is exactly one.
            firstGetInitialDietOwner = it.dietOwner ?: getInitialDietOwner()

            // This shadows the constructor's locale; dates here follow the company localization
            // settings.
            val locale = appPreferences.companyStorage.localizationSettings.locale
            val dietPeriodDateAsString = if (it.stringCalendarDays.isNotEmpty()) {
                // The first and last days are picked by string comparison. They match the real
                // earliest and latest dates only when the strings sort like dates, as zero-padded
                // year-first text does.
                val startDate = AppDateUtils.parseLocalDateFromString(it.stringCalendarDays.minOf { it })
                val endDate = AppDateUtils.parseLocalDateFromString(it.stringCalendarDays.maxOf { it })

                // Each date is formatted to yyyy-MM-dd and then passed through the locale-aware
                // formatter for display.
                val startDateStringRepresentation = AppDateUtils.formatLocalDateToStringOfPattern(startDate, locale, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                val endDateStringRepresentation = AppDateUtils.formatLocalDateToStringOfPattern(endDate, locale, DateTimeFormatter.ofPattern("yyyy-MM-dd"))

                Spanny(AppDateUtils.formatStringDateWithLocale(startDateStringRepresentation, locale))
                    .append(" - ")
                    .append(AppDateUtils.formatStringDateWithLocale(endDateStringRepresentation, locale))
                    .toString()
            } else {
                null
            }

            // Deposits come from the rows already in the list. A null list yields no deposits.
            val dietRefundableDepositsFromPrices = orderSummaryItems.value?.filterIsInstance<UiOrderInfo>()?.map {
                it.dietRefundableDeposits
            }.orEmpty()

            // Inside this filter, `it` is the cart entry, not a UiOrderInfo. A deposit matches
            // only when both the order diet id and the item id are equal.
            val dietRefundableDepositsFromPricesPerDeliveryAddress = dietRefundableDepositsFromPrices.flatten().filter {
                    pricesPerDeliveryAdresses ->
                pricesPerDeliveryAdresses.orderDietId == it.orderDietId && pricesPerDeliveryAdresses.dietItemId == it.itemId
            }

            val dietRefundableDepositsFromPricesPerDeliveryAddressWithMandatory =
                uiState.value.checkedMandatoryDietRefundableDeposits.filter { pricesPerDeliveryAdresses ->
                    pricesPerDeliveryAdresses.orderDietId == it.orderDietId && pricesPerDeliveryAdresses.dietItemId == it.itemId
                }

            // The resolved owner is written back to the cart before the row is built, so both hold
            // the same owner.
            updateShoppingCartDataWithDietOwner(it.orderDietId, firstGetInitialDietOwner)
            result.add(
                UiOrderInfo(
                    it.dietName,
                    it.dietVariantName,
                    it.calories,
                    it.caloriesDisplayName,
                    it.numberOfDays,
                    it.priceInRange,
                    it.discountPrice,
                    it.additions.map { addition ->
                        UiAddition(
                            addition.id,
                            addition.name,
                            addition.additionType,
                            addition.price,
                            it.numberOfDays,
                            addition.multiplier,
                            addition.smallImage,
                            addition.id,
                        )
                    },
                    it.itemId,
                    true,
                    it.dietImage,
                    it.orderDietId,
                    it.dietVariantMeals,
                    firstGetInitialDietOwner,
                    dietPeriodDateAsString,
                    // Falls back to the checked mandatory deposits when none are assigned to this diet yet
                    if (dietRefundableDepositsFromPricesPerDeliveryAddress.isEmpty()) {
                        dietRefundableDepositsFromPricesPerDeliveryAddressWithMandatory
                    } else {
                        dietRefundableDepositsFromPricesPerDeliveryAddress
                    },
                    it.selectedOrderRefundableDepositsIds,
                    it.pricingModel,
                    it.mealsSelectionEnabled,
                    it.menuType,
                    it.alaCarteSelectedMeals,
                    it.alaCarteSelectedAdditions,
                    if (it.menuType == "ALA_CARTE")
                        (it.alaCarteSelectedMeals.map { meals -> meals.tabData } + it.alaCarteSelectedAdditions.map { additions -> additions.tabData })
                            .toSet().sortedBy { tabData -> tabData.position }.firstOrNull()
                    else null,
                    it.packageSize,
                    it.pricePerPackage,
                    it.totalPrice,
                    it.pricePerDayWithoutDiscounts,
                ),
            )
        }
        return result
    }

    /**
     * Zero owners, or more than one, gives null, so no owner is preselected.
     */
    private fun getInitialDietOwner(): UiDietOwner? {
        val dietOwners = appPreferences.userProfile.dietOwners
        return if (dietOwners.size == 1) dietOwners.first() else null
    }

    /**
     * Throws when the list value is null, or when it holds no UiExpense.
     */
    private fun findUiExpense(): UiExpense =
        orderSummaryItems.value!!.filterIsInstance<UiExpense>().first()

    fun findUiOrderInfo(): List<UiOrderInfo> =
        orderSummaryItems.value!!.filterIsInstance<UiOrderInfo>()

    /**
     * These lookups tolerate a null list, returning an empty list or null. The `!!` lookups throw
     * instead.
     */
    private fun findUiPaymentMethod(): List<UiPaymentMethod> = orderSummaryItems.value?.filterIsInstance<UiPaymentMethod>() ?: emptyList()

    private fun findUiOnlinePaymentOptions(): List<UiOnlinePaymentOptions>? = orderSummaryItems.value?.filterIsInstance<UiOnlinePaymentOptions>()

    private fun findUiEmailAddress(): List<UiEmailAddress>? = orderSummaryItems.value?.filterIsInstance<UiEmailAddress>()

    private fun findUiOrderDeposits(): List<UiOrderDeposits> = orderSummaryItems.value?.filterIsInstance<UiOrderDeposits>() ?: emptyList()

    private fun findUiSelectedDeliveryAddress(): List<UiSelectedDeliveryAddress> =
        orderSummaryItems.value!!.filterIsInstance<UiSelectedDeliveryAddress>()

    private fun findUiSelectedPickupPoint(): List<UiSelectedPickupPoint>? = orderSummaryItems.value?.filterIsInstance<UiSelectedPickupPoint>()

    /**
     * Throws on a null list, but returns null when no such item is present.
     */
    private fun findUiUserDiscount(): UiUserDiscount? = orderSummaryItems.value!!.filterIsInstance<UiUserDiscount>().firstOrNull()

    private fun findUiUserDiscountAmount(): UiUserDiscountAmount? =
        orderSummaryItems.value!!.filterIsInstance<UiUserDiscountAmount>().firstOrNull()

    private fun findUiOrderDeliveryCost(): List<UiOrderDeliveryCost> =
        orderSummaryItems.value!!.filterIsInstance<UiOrderDeliveryCost>()

    private fun findUiDiscountCode(): UiDiscountCode? = orderSummaryItems.value!!.filterIsInstance<UiDiscountCode>().firstOrNull()

    private fun findUiPayByLoyaltyPoints(): UiPayByLoyaltyPoints? =
        orderSummaryItems.value!!.filterIsInstance<UiPayByLoyaltyPoints>().firstOrNull()

    /**
     * Recomputes the expense total from scratch: diet totals, then additions, then exclusions. For
     * diets of 100.00 and 50.00 with exclusions of 5.00 and null, the sum is 155.00 plus
     * additions.
     */
    fun countTotalPrice() {
        val orderInfoDelegates = findUiOrderInfo()
        val expense = findUiExpense()

        // Resetting first keeps repeated calls from adding onto an earlier total.
        expense.totalPrice = BigDecimal.ZERO

        orderInfoDelegates.forEach { dietFragment ->
            expense.totalPrice = expense.totalPrice.add(dietFragment.totalPrice)
        }

        expense.totalPrice = expense.totalPrice.add(countAdditionPrice()).add(countExclusionsPrice(orderInfoDelegates))
    }

    /**
     * A null exclusions price counts as zero, and an empty list gives 0.
     */
    private fun countExclusionsPrice(orderInfoDelegates: List<UiOrderInfo>): BigDecimal {
        var totalExclusionPrice = 0.toBigDecimal()
        orderInfoDelegates.forEach { uiOrderInfo ->
            totalExclusionPrice = totalExclusionPrice.add(uiOrderInfo.exclusionsPrice ?: BigDecimal.ZERO)
        }
        return totalExclusionPrice
    }

}
