/*
 * Rebuilds the order-summary item list after a change, refreshing the pay-by-points item, the
 * loyalty-points reward rows and whether the payment-method items are enabled. Program settings
 * and the user's point balance are read from AppPreferences. invalidate runs three passes in a
 * fixed order, each returning a new list built from a copy of its input. The reward pass reads the
 * amount paid with points from the refreshed pay-by-points item, and the payment pass reads
 * whether that item covers the whole price. The UiExpense item must be present, because two passes
 * fetch it with first().
 */
package pl.garrofen.feature.ordersummary.ui

import java.math.BigDecimal
import java.math.RoundingMode
import javax.inject.Inject
import kotlin.random.Random
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.consents.ui.model.ConsentType
import pl.garrofen.feature.ordersummary.ui.model.UiBottomInfo
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOptions
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPayByLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPaymentMethod
import pl.garrofen.feature.ordersummary.ui.model.UiUserAccount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscountAmount
import pl.garrofen.feature.sharedpreferences.AppPreferences

class LoyaltyDelegatesManager @Inject constructor(
    private val appPreferences: AppPreferences,
) {
    /**
     * Captured once at construction, whereas createPayByLoyaltyPointsDelegate and
     * createLoyaltyPointsDelegate re-read the loyalty settings on each call.
     */
    private val loyaltyProgramEnabled =
        appPreferences.companyStorage.loyaltyProgram.isLoyaltyProgramEnabled

    companion object {
        /**
         * Fixed item ids of the two reward rows; both are removed and re-inserted on every
         * invalidate.
         */
        const val LOYALTY_POINTS_TOP_DELEGATE = 9875L
        const val LOYALTY_POINTS_PAY_BY_POINTS_DELEGATE = 98754L

        /**
         * Item id of the UiPaymentMethod whose checked state decides whether
         * UiOnlinePaymentOptions can be enabled.
         */
        const val ONLINE_PAYMENT_ID = 0L
    }

    /**
     * Swaps the toggled item in at its existing index and then runs invalidate, which keeps the
     * new checked state and amount. If the list holds no UiPayByLoyaltyPoints, it is only
     * invalidated.
     */
    fun payByPointsCheckedChanged(
        delegates: List<UiOrderSummaryItem>,
        item: UiPayByLoyaltyPoints,
        isChecked: Boolean
    ): List<UiOrderSummaryItem> {
        val payByPoints = item.copy(
            isPayByPointsChecked = isChecked,
            amountPaidWithPoints = if (isChecked) {
                // Points cover at most the remaining price: with pointsAsRealCurrency 30 and
                // priceWithoutPoints 25, the amount paid with points is 25.
                item.pointsAsRealCurrency.coerceAtMost(item.priceWithoutPoints)
            } else {
                null
            }
        )
        val index = delegates.indexOfFirst { it is UiPayByLoyaltyPoints }
        return invalidate(
            if (index != -1) {
                delegates.toMutableList().apply {
                    removeAt(index)
                    add(index, payByPoints)
                }
            } else {
                delegates
            }
        )
    }

    /**
     * Order matters: the reward rows depend on the refreshed pay-by-points amount, and payment
     * enablement depends on the final pay-by-points item.
     */
    fun invalidate(delegates: List<UiOrderSummaryItem>): List<UiOrderSummaryItem> {
        return delegates
            .invalidatePayByLoyaltyPointsDelegates()
            .invalidateLoyaltyPointsDelegate()
            .invalidatePaymentMethodDelegates()
    }

    /**
     * Only replaces an existing pay-by-points item and never inserts one. When the builder returns
     * null because the feature is off, the old item stays in place.
     */
    private fun List<UiOrderSummaryItem>.invalidatePayByLoyaltyPointsDelegates(): List<UiOrderSummaryItem> {
        val payByPointsOld = this.filterIsInstance<UiPayByLoyaltyPoints>().firstOrNull()
        val expense = this.filterIsInstance<UiExpense>().first()
        val payByPoints = createPayByLoyaltyPointsDelegate(expense, payByPointsOld)
        val index = this.indexOfFirst { it is UiPayByLoyaltyPoints }
        return if (payByPoints != null && index != -1) {
            this.toMutableList().apply {
                removeAt(index)
                add(index, payByPoints)
            }
        } else {
            this
        }
    }

    /**
     * Returns null unless both the loyalty program and pay-by-points are enabled. Otherwise the
     * id, checked state and paid amount carry over from old, and a random id is used when old is
     * null.
     */
    fun createPayByLoyaltyPointsDelegate(
        expense: UiExpense,
        old: UiPayByLoyaltyPoints?
    ): UiPayByLoyaltyPoints? {
        val loyaltyProgram = appPreferences.companyStorage.loyaltyProgram
        return if (loyaltyProgram.isLoyaltyProgramEnabled && loyaltyProgram.isPayByPointsEnabled) {
            UiPayByLoyaltyPoints(
                itemId = old?.itemId ?: Random.nextLong(),
                userLoyaltyPointsBalance = appPreferences.userProfile.loyaltyPoints,
                payByPointsExchangeRate = loyaltyProgram.payByPointsExchangeRate,
                totalPrice = expense.totalPrice,
                isPayByPointsChecked = old?.isPayByPointsChecked ?: false,
                amountPaidWithPoints = old?.amountPaidWithPoints,
                refundableOrderDepositsPrice = expense.refundableOrderDepositsPrice,
                refundableDietsDepositsPrice = expense.refundableDietsDepositsPrice,
            )
        } else {
            null
        }
    }

    /**
     * Recomputes the reward rows from the price left after points. The top row goes right after
     * UiExpense, and the second row goes right after the pay-by-points item, only while that item
     * is checked.
     */
    private fun List<UiOrderSummaryItem>.invalidateLoyaltyPointsDelegate(): List<UiOrderSummaryItem> {
        val expense = this.filterIsInstance<UiExpense>().first()
        val payByPointsFromProvided = this.filterIsInstance<UiPayByLoyaltyPoints>().firstOrNull()
        val totalPrice = expense.totalPrice
        val amountPaidWithPointsValue = payByPointsFromProvided?.amountPaidWithPoints ?: BigDecimal.ZERO
        // For example, a total of 60.00 with 25.00 paid by points leaves 35.00 to earn points on.
        val priceWithoutPoints = totalPrice.subtract(amountPaidWithPointsValue)
        // Account-creation points count only when the create-account checkbox is selected and the
        // program was enabled at construction; otherwise they are 0.
        val createAccountPoints =
            this.filterIsInstance<UiUserAccount>()
                .firstOrNull()
                ?.createAccountLoyaltyPoints
                ?.takeIf { this.filterIsInstance<UiUserAccount>().firstOrNull()?.createAccountCheckboxSelected == true && loyaltyProgramEnabled }
                ?.toInt() ?: 0
        // Marketing points apply only when the marketing agreement is selected and the program is
        // enabled.
        val marketingPoints = this
            .filterIsInstance<ConsentItem.UiAgreement>()
            .firstOrNull { it.agreementType == ConsentType.MARKETING_AGREEMENT }
            ?.takeIf { it.isSelected == true && loyaltyProgramEnabled }?.let {
                appPreferences.companyStorage.loyaltyProgram.marketingAgreementPoints
            } ?: 0

        val loyaltyPointsDelegateTop = createLoyaltyPointsDelegate(
            LOYALTY_POINTS_TOP_DELEGATE,
            priceWithoutPoints,
            createAccountPoints,
            marketingPoints
        )
        // This row repeats the top-row calculation without the marketing points.
        val loyaltyPointsDelegatePayByPoints = createLoyaltyPointsDelegate(
            LOYALTY_POINTS_PAY_BY_POINTS_DELEGATE,
            priceWithoutPoints,
            createAccountPoints,
            0
        )
        // All loyalty-point delegates are dropped and re-added, each only when it has points.
        var delegates = this.filter { it !is UiOrderSummaryLoyaltyPoints }

        if (loyaltyPointsDelegateTop != null) {
            delegates = delegates.toMutableList().apply {
                val expenseIndex = indexOfFirst { it is UiExpense }
                add(expenseIndex + 1, loyaltyPointsDelegateTop)
                // Here delegates still refers to the filtered list before insertion, so the
                // checked flag is read from the unchanged pay-by-points item.
                val isPayByPointsSelected = delegates.filterIsInstance<UiPayByLoyaltyPoints>().firstOrNull()?.isPayByPointsChecked == true
                if (isPayByPointsSelected && loyaltyPointsDelegatePayByPoints != null) {
                    val payMethodIndex = indexOfFirst { it is UiPayByLoyaltyPoints }
                    add(payMethodIndex + 1, loyaltyPointsDelegatePayByPoints)
                }
            }
        }

        return delegates
    }

    /**
     * Returns null when the program or order points are disabled, or when the total is not
     * positive.
     */
    fun createLoyaltyPointsDelegate(
        id: Long,
        price: BigDecimal,
        createAccountPoints: Int,
        marketingPoints: Int
    ): UiOrderSummaryLoyaltyPoints? {
        val loyaltyProgram = appPreferences.companyStorage.loyaltyProgram
        // The price is truncated to whole units before the rate is applied: 47.80 at rate 2 gives
        // 94, plus 50 account and 10 marketing points, so 154.
        val normalizedPrice = price.setScale(0, RoundingMode.DOWN)
        val orderPoints = normalizedPrice
            .multiply(BigDecimal.valueOf(loyaltyProgram.orderPointsExchangeRate.toLong()))
            .toInt()
        val loyaltyPoints = orderPoints + createAccountPoints + marketingPoints
        return if (loyaltyProgram.isLoyaltyProgramEnabled && loyaltyProgram.isOrderPointsEnabled && loyaltyPoints > 0) {
            UiOrderSummaryLoyaltyPoints(
                loyaltyPointsDelegateItemId = id,
                points = loyaltyPoints
            )
        } else {
            null
        }
    }

    /**
     * Disables every payment method, and the bottom info item with the payment-info id, when
     * points or discounts cover the order. Online payment options are enabled only if, in
     * addition, the online method is checked. Item order is kept.
     */
    private fun List<UiOrderSummaryItem>.invalidatePaymentMethodDelegates(): MutableList<UiOrderSummaryItem> {
        val payByLoyaltyDelegate = this.filterIsInstance<UiPayByLoyaltyPoints>().firstOrNull()
        val onlinePayment =
            this.filterIsInstance<UiPaymentMethod>()
                .firstOrNull { it.itemId == ONLINE_PAYMENT_ID }
        return (payByLoyaltyDelegate?.isAllPaidWithPoints == true || this.isAllPaidWithPromoCode()).not().let { isEnabled ->
            mutableListOf<UiOrderSummaryItem>().apply {
                this@invalidatePaymentMethodDelegates.forEach { delegate ->
                    when (delegate) {
                        is UiPaymentMethod -> {
                            add(delegate.copy(isEnabled = isEnabled))
                        }

                        is UiBottomInfo -> {
                            if (delegate.itemId == OrderSummaryViewModel.PAYMENT_INFO_DELEGATE_ID) {
                                add(delegate.copy(isEnabled = isEnabled))
                            } else {
                                add(delegate)
                            }
                        }

                        is UiOnlinePaymentOptions -> {
                            add(
                                delegate.copy(
                                    isEnabled = isEnabled && onlinePayment?.isChecked == true
                                )
                            )
                        }

                        else -> {
                            add(delegate)
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares amounts rounded HALF_UP to one decimal place, so a deposit or total of 0.04 counts
     * as zero.
     */
    private fun List<UiOrderSummaryItem>.isAllPaidWithPromoCode(): Boolean {
        val expense = filterIsInstance<UiExpense>().firstOrNull() ?: return false
        val hasDeposits = expense.refundableOrderDepositsPrice.setScale(1, RoundingMode.HALF_UP) > BigDecimal.ZERO.setScale(1, RoundingMode.HALF_UP) ||
                expense.refundableDietsDepositsPrice.setScale(1, RoundingMode.HALF_UP) > BigDecimal.ZERO.setScale(1, RoundingMode.HALF_UP)

        val promoCodeDelegate = this.filterIsInstance<UiDiscountCode>().firstOrNull()
        val totalPrice = expense.totalPrice.setScale(1, RoundingMode.HALF_UP)
        val userDiscountPercent = filterIsInstance<UiUserDiscount>().firstOrNull()?.userDiscountPercent?.setScale(1, RoundingMode.HALF_UP)
        // Both sides are scaled to one decimal place, so BigDecimal equality does not fail on a
        // scale difference such as 1 versus 1.0.
        val isUserDiscount100 = userDiscountPercent == BigDecimal(1).setScale(1, RoundingMode.HALF_UP)
        val discountAmountValue = filterIsInstance<UiUserDiscountAmount>().firstOrNull()?.userDiscountAmountValue ?: BigDecimal.ZERO
        // With no discount-amount item the value is 0, which still counts as covering a total that
        // rounds to 0.0.
        val isUserDiscountAmount100 = discountAmountValue.setScale(1, RoundingMode.HALF_UP) >= totalPrice.setScale(1, RoundingMode.HALF_UP)
        val refCodePresent = filterIsInstance<UiDiscountCode>().firstOrNull()
            ?.refCodeData
            ?.refCode
            ?.isNotBlank() == true

        // Deposits or a positive total rule it out. Otherwise, any non-empty promo code, a
        // percentage equal to 1, an amount at least the total, or a non-blank ref code gives true.
        return when {
            hasDeposits -> false
            totalPrice > BigDecimal.ZERO.setScale(1, RoundingMode.HALF_UP) -> false
            promoCodeDelegate?.promoCode.isNullOrEmpty() &&
                !isUserDiscount100 &&
                !isUserDiscountAmount100 &&
                !refCodePresent -> false

            else -> true
        }
    }

    /**
     * reified lets the is T check run on the element type. The receiver is returned unchanged when
     * item is null or no element of type T exists.
     */
    private inline fun <reified T : UiOrderSummaryItem> List<UiOrderSummaryItem>.replaceFirstOfType(
        item: T?
    ): List<UiOrderSummaryItem> {
        val index = indexOfFirst { it is T }
        return if (item != null && index != -1) {
            toMutableList().apply {
                removeAt(index)
                add(index, item)
            }
        } else {
            this
        }
    }
}
