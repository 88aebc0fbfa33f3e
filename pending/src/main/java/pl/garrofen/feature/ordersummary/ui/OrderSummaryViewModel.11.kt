package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.garrofen.feature.chooseadditions.ui.model.DayAndMultiplier
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiPayByLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPromoCodeResult
import pl.garrofen.feature.selectdeliverymeals.ui.model.DishSelection
import pl.garrofen.feature.selectdeliverymeals.ui.model.DishSelectionEntry
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

// This file shows one part of the OrderSummaryViewModel class. The part handles promo codes,
// discounts, order items, additions, dish selections and diet owners. Members declared in
// other parts of the class and used here:
//   fun getOrderSummaryItems(): MutableLiveData<List<UiOrderSummaryItem>>
//   fun getShoppingCartData(): List<ShoppingCartData>
//   private fun findUiExpense(): UiExpense
//   fun findUiOrderInfo(): List<UiOrderInfo>
//   private fun findUiDiscountCode(): UiDiscountCode?
//   fun countTotalPrice()
//   fun calculateUserDiscountValue()
//   fun calculateUserDiscountAmountValue()
//   suspend fun calculateDeliveryCostValue()
//   private fun getSummaryBottomSheetData(): UiSummaryBottomSheetData
class OrderSummaryViewModel(
    private val orderSummaryProvider: OrderSummaryProvider,
    private val orderSummaryStore: OrderSummaryStore,
    private val loyaltyDelegatesManager: LoyaltyDelegatesManager,
) : ViewModel() {

    private var promoCode: String? = null

    fun setPromoCodeResult(promoCodeData: UiPromoCodeResult) {
        clearReferenceDiscount()
        // Returns here when there is no discount code item or it holds no code, but the referral
        // discount has already been cleared above.
        this.promoCode = findUiDiscountCode()?.promoCode ?: return
        // Read after clearReferenceDiscount, which replaces the list with copied items. Throws if
        // the list is null.
        val items = orderSummaryItems.value!!
        findUiDiscountCode()?.discountType = promoCodeData.discountType
        findUiDiscountCode()?.discount = promoCodeData.discount
        val expense = findUiExpense()
        // Only the first pre-discount price is kept. For example, a total of 100 with promo A
        // becomes 80 with oldPrice 100; applying promo B for 70 leaves oldPrice at 100.
        expense.oldPrice = expense.oldPrice ?: expense.totalPrice
        expense.totalPrice = promoCodeData.discountedPrice

        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(items)
        orderSummaryStore.updateBottomSheetData(getSummaryBottomSheetData())
    }

    fun clearPromoCode(updateStorePromoCodeState: Boolean) {
        clearReferenceDiscount()

        promoCode = ""
        findUiDiscountCode()?.promoCode = ""
        findUiDiscountCode()?.discountType = null
        findUiDiscountCode()?.discount = null
        // Restores the pre-discount total before dropping oldPrice, so the next promo code records
        // a new baseline.
        findUiExpense().oldPrice?.let { oldPrice ->
            findUiExpense().totalPrice = oldPrice
        }
        findUiExpense().oldPrice = null

        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(requireNotNull(orderSummaryItems.value))
        orderSummaryStore.updateBottomSheetData(getSummaryBottomSheetData())
        // The store's promo code state is reset only when the caller asks for it.
        if (updateStorePromoCodeState) {
            orderSummaryStore.updatePromoCodeData(null)
        }
    }

    private fun clearReferenceDiscount() {
        val updated = orderSummaryItems.value?.map { item ->
            when (item) {
                is UiDiscountCode -> item.copy(
                    refCodeData = item.refCodeData?.copy(
                        code = "",
                        amount = 0.0,
                    ),
                )

                is UiExpense -> {
                    // Restores the price from before the discount
                    item.oldPrice?.let { oldPrice ->
                        item.copy(oldPrice, null)
                    } ?: item
                }

                else -> item
            }
        }
        // Throws if the summary list is null.
        orderSummaryItems.value = loyaltyDelegatesManager.invalidate(requireNotNull(updated))
        orderSummaryStore.updateBottomSheetData(getSummaryBottomSheetData())
    }

    fun removeAddition(additionId: Long, orderDietId: Long?) {
        val additions = findUiOrderInfo().find { it.orderDietId == orderDietId }
            ?.additionList
            ?.filter { it.additionId != additionId }
        orderSummaryItems.value
            ?.filterIsInstance<UiOrderInfo>()
            ?.firstOrNull { it.orderDietId == orderDietId }
            ?.apply {
                // An entry with no addition list ends up with an empty one.
                this.additionList = additions.orEmpty()
            }
        // Throws NoSuchElementException when no cart entry has this orderDietId. The cart data is
        // updated as well as the UI item, so both lists drop the same addition.
        getShoppingCartData().first { it.orderDietId == orderDietId }
            .also { cartDietData ->
                getShoppingCartData().first { it.orderDietId == orderDietId }
                    .apply {
                        this.additions = cartDietData.additions.filter { it.id != additionId }
                    }
            }
    }

    fun onAddNewDietClicked(orderDietId: Long?) {
        viewModelScope.launch {
            addNewDietForOrder(orderDietId, this@OrderSummaryViewModel)
        }
    }

    internal fun getPreviousDishSelection(
        previousShoppingCartItem: ShoppingCartData?,
    ): DishSelection? {
        if (previousShoppingCartItem == null) return null
        val entries = mutableListOf<DishSelectionEntry>()

        // Identical dishes for the same date, meal and meal index merge into one entry. Two picks
        // of one dish give quantity 2. A null dishScheduleId throws.
        previousShoppingCartItem.selectedMeals
            .groupBy { Triple(it.date, it.mealId, it.mealIndex) }
            .forEach { (key, mealSelections) ->
                val (date, mealId, mealIndex) = key
                mealSelections.groupBy { it.dishScheduleId }
                    .forEach { (dishScheduleId, dishSelections) ->
                        entries.add(
                            DishSelectionEntry(
                                mealId = mealId,
                                mealDishId = dishScheduleId!!,
                                quantity = dishSelections.size,
                                dayOfWeek = date,
                                mealIndex = mealIndex,
                            ),
                        )
                    }
            }

        return DishSelection(dishSelectionEntries = entries)
    }

    fun validateSendOrder(): Boolean {
        // An order can be sent only when the cart has at least one entry.
        return getShoppingCartData().isNotEmpty()
    }

    fun areDietOwnersSelected(): Boolean {
        // True when there are no order info items.
        return findUiOrderInfo().all { it.dietOwner != null }
    }

    /**
     * Stops at the first cart item that has zero-multiplier additions. Only that item's addition
     * names are returned.
     */
    fun validateAdditions(): Pair<Boolean, List<String>?> {
        for (item in getShoppingCartData()) {
            val wrongAdditions = item.additions.filter { addition -> addition.multiplier == 0 }
            if (wrongAdditions.isNotEmpty()) {
                return false to wrongAdditions.map { it.name }
            }
        }
        return true to null
    }

    fun editCustomScheduleAddition(
        dayAndMultiplierList: Pair<Long, List<DayAndMultiplier>>,
        orderDietId: Long?,
    ) {
        viewModelScope.launch {
            applyCustomScheduleAddition(dayAndMultiplierList, this@OrderSummaryViewModel, orderDietId)
        }
    }

    /**
     * Does nothing while the summary list is null.
     */
    fun payByPointsCheckedChanged(item: UiPayByLoyaltyPoints, isChecked: Boolean) {
        orderSummaryItems.value?.let { items ->
            orderSummaryItems.value =
                loyaltyDelegatesManager.payByPointsCheckedChanged(items, item, isChecked)
        }
    }

    /**
     * Runs in this order: set the owner, recompute the totals, wait for the delivery cost, then
     * refresh the loyalty items on the final list.
     */
    fun onDietOwnerSelected(orderDietId: Long?, dietOwner: UiDietOwner?) {
        viewModelScope.launch {
            updateUiOrderInfoWithDietOwner(orderDietId, dietOwner)
            countTotalPrice()
            calculateUserDiscountValue()
            calculateUserDiscountAmountValue()
            calculateDeliveryCostValue()
            orderSummaryItems.value = loyaltyDelegatesManager.invalidate(orderSummaryItems.value!!)
        }
    }

    private fun updateUiOrderInfoWithDietOwner(orderDietId: Long?, dietOwner: UiDietOwner?) {
        // With a null id or owner nothing changes, but the caller still recomputes all prices.
        if (orderDietId == null || dietOwner == null) return
        updateShoppingCartDataWithDietOwner(orderDietId, dietOwner)
        val orderInfoItems = orderSummaryItems.value ?: return

        orderSummaryItems.value = orderInfoItems.map { item ->
            if (item is UiOrderInfo && item.orderDietId == orderDietId) {
                // Assigning an owner clears the entry's name.
                item.copy(dietOwner = dietOwner, name = null)
            } else item
        }
    }

    private fun updateShoppingCartDataWithDietOwner(
        orderDietId: Long?,
        dietOwner: UiDietOwner?,
    ) {
        getShoppingCartData().first { it.orderDietId == orderDietId }.dietOwner = dietOwner
    }

    override fun onCleared() {
        super.onCleared()
        orderSummaryProvider.dispose()
    }
}
