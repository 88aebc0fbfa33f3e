/*
 * Defines the models the order summary list is built from. Most implement UiOrderSummaryItem, so
 * each row carries an itemId. UiInvoiceData and UiOrderSummaryLoyaltyPoints take their itemId from
 * another field. Several classes hold var fields that can be changed in place, and a data class
 * includes them in equals and hashCode, so such a change also changes how the row compares. Only
 * UiPayByLoyaltyPoints derives values. UiSummaryBottomSheetData gathers totals and optional
 * discount items for the price-details sheet.
 */
package pl.garrofen.feature.ordersummary.ui.model

import java.math.BigDecimal
import java.math.RoundingMode
import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.alacarte.selection.ui.model.AlaCarteTabData
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType
import pl.garrofen.feature.choosecaloric.network.model.PricingModel
import pl.garrofen.feature.common.order.AlaCarteSelectedAddition
import pl.garrofen.feature.common.order.AlaCarteSelectedMeal
import pl.garrofen.feature.common.order.DietVariantMeal
import pl.garrofen.feature.common.order.OrderUserData
import pl.garrofen.feature.ordersummary.network.model.DepositType
import pl.garrofen.feature.ordersummary.network.model.MandatoryDepositType
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

/** One cart diet as the summary shows it. */
data class UiOrderInfo(
    val dietName: String,
    val dietVariantName: String,
    val calories: Int?,
    val caloriesDisplayName: String,
    val numberOfDays: Long,
    val priceInRange: BigDecimal,
    val discountPrice: BigDecimal,
    var additionList: List<UiAddition>,
    override val itemId: Long,
    val isDeletable: Boolean,
    val dietImage: String?,
    val orderDietId: Long,
    val dietVariantMeals: List<DietVariantMeal>,
    val dietOwner: UiDietOwner?,
    val dietPeriod: String?,
    val dietRefundableDeposits: List<UiRefundableDeposit>,
    val selectedOrderRefundableDepositsIds: List<Long>,
    val pricingModel: PricingModel,
    val mealsSelectionEnabled: Boolean,
    val menuType: String,
    val alaCarteSelectedMeals: List<AlaCarteSelectedMeal>,
    val alaCarteSelectedAdditions: List<AlaCarteSelectedAddition>,
    val alaCarteSelectedTab: AlaCarteTabData?,
    val packageSize: Int?,
    val pricePerPackage: BigDecimal?,
    val totalPrice: BigDecimal,
    val pricePerDayWithoutDiscounts: BigDecimal?,
    val name: String? = null,
    val exclusionsPrice: BigDecimal? = null,
) : UiOrderSummaryItem

/** An addition of a cart diet, priced over days (see AdditionType). */
data class UiAddition(
    val additionId: Long,
    val name: String,
    val type: AdditionType,
    val price: BigDecimal,
    val days: Long,
    val multiplier: Int,
    val smallImage: String?,
    val itemId: Long,
) {
    /**
     * Prefixes the id, e.g. additionId 15 gives "ADDITION_15".
     */
    fun generateFbEventAdditionId(): String = "ADDITION_$additionId"
}

/** A refundable deposit offered for the order or (with orderDietId/dietItemId) for one diet. */
data class UiRefundableDeposit(
    val refundableDepositId: Long,
    val name: String,
    val price: BigDecimal?,
    val depositType: DepositType?,
    val mandatoryForExistingCustomers: MandatoryDepositType,
    val mandatoryForNewCustomers: MandatoryDepositType,
    val isSelected: Boolean = false,
    val isVisible: Boolean = true,
    val isOptionalDepositVisible: Boolean = true,
    val orderDietId: Long? = null,
    val dietItemId: Long? = null,
)

/**
 * Groups all order-level deposits into a single row with its own itemId.
 */
data class UiOrderDeposits(val orderDepositsItems: List<UiRefundableDeposit>, override val itemId: Long) : UiOrderSummaryItem

/**
 * The order total (diets, additions, delivery, discounts). oldPrice is the total before a promo or
 * referral code; the deposit prices are paid on top.
 */
data class UiExpense(
    var totalPrice: BigDecimal,
    var oldPrice: BigDecimal? = null,
    val totalExpenseWithoutDiscount: BigDecimal = BigDecimal.ZERO,
    val loyaltyPointsUsed: BigDecimal = BigDecimal.ZERO,
    val refundableOrderDepositsPrice: BigDecimal = BigDecimal.ZERO,
    val refundableDietsDepositsPrice: BigDecimal = BigDecimal.ZERO,
    override val itemId: Long,
) : UiOrderSummaryItem

/** A payment method: itemId 0 online, 1 cash, 2 bank transfer. */
data class UiPaymentMethod(
    var isChecked: Boolean,
    val isVisible: Boolean,
    override val itemId: Long,
    val isEnabled: Boolean = true,
) : UiOrderSummaryItem

/**
 * isVisible and isEnabled are separate, so the options can be shown but not selectable.
 */
data class UiOnlinePaymentOptions(
    val stripePaymentCards: List<UiOnlinePaymentOption>,
    val isVisible: Boolean,
    override val itemId: Long,
    val isEnabled: Boolean = true,
) : UiOrderSummaryItem

/** A saved card or a card payment option of the Stripe spinner. */
data class UiOnlinePaymentOption(
    val paymentMethodName: RString,
    val paymentMethodId: String,
    val isSelected: Boolean,
    val paymentOption: OnlinePaymentOption,
    val chargeRequired: Boolean = false,
    val isSavedCard: Boolean = false,
)

/** The billing e-mail asked for when the profile has none. */
data class UiEmailAddress(
    val email: String?,
    val isValid: Boolean,
    override val itemId: Long,
    val isVisible: Boolean = true,
    val error: EmailInputError? = null,
) : UiOrderSummaryItem

/**
 * Sealed, so a when over the two errors needs no else branch.
 */
sealed class EmailInputError {
    /**
     * The e-mail field was left empty.
     */
    object Required : EmailInputError()
    /**
     * The e-mail field has text that failed validation.
     */
    object InvalidInput : EmailInputError()
}

/** A guest's choice to create an account with the order, and its passwords. */
data class UiUserAccount(
    val createAccountLoyaltyPoints: Int?,
    val createAccountCheckboxVisible: Boolean,
    val passwordInfo: RString?,
    val password: String,
    val repeatPassword: String,
    val createAccountCheckboxSelected: Boolean,
    override val itemId: Long,
) : UiOrderSummaryItem

/**
 * Invoice details entered in the summary; id also serves as the row's itemId.
 */
data class UiInvoiceData(
    val companyName: String,
    val nipNumber: String,
    val city: String,
    val postCode: String,
    val address: String,
    val id: Long,
) : UiOrderSummaryItem {
    /**
     * The row key is always the id, so two invoice rows with the same id count as the same row.
     */
    override val itemId: Long get() = id

    companion object {
        /**
         * Every text field is empty and id is 0, which also makes itemId 0.
         */
        fun empty() = UiInvoiceData("", "", "", "", "", 0L)
    }
}

/**
 * One value for each editable text field of UiInvoiceData; id has none.
 */
enum class UiInvoiceDataInputType { COMPANY_NAME, NIP_NUMBER, CITY, POST_CODE, ADDRESS }

/**
 * The chosen delivery address as a row; each show flag goes with the optional field of the same
 * name.
 */
data class UiSelectedDeliveryAddress(
    val apartmentNumber: String,
    val buildingNumber: String,
    val city: String,
    val country: String?,
    val defaultAddress: Boolean,
    val deliveryHours: String?,
    val floor: String?,
    val gateCode: String?,
    val note: String?,
    val placeOfDelivery: String?,
    val postcode: String,
    val staircase: String?,
    val staircaseCode: String?,
    val street: String,
    val userAddressId: Long?,
    val deliveryDay: String?,
    val deliveryAreaId: Long?,
    val deliveryAreaPlaceId: Long?,
    val deliveryHourId: Long?,
    val formattedAddress: String?,
    val showStaircase: Boolean,
    val showFloor: Boolean,
    val showStaircaseCode: Boolean,
    val showGateCode: Boolean,
    val showNote: Boolean,
    val showPlaceOfDelivery: Boolean,
    val showDeliveryHours: Boolean,
    val latitude: Double?,
    val longitude: Double?,
    val userData: OrderUserData?,
    val invoiceSelected: Boolean,
    val regionId: Long?,
    override val itemId: Long,
) : UiOrderSummaryItem

/**
 * A chosen pickup point as a row; it carries userData and invoiceSelected just as
 * UiSelectedDeliveryAddress does.
 */
data class UiSelectedPickupPoint(
    override val itemId: Long,
    val pickupPointId: Long,
    val deliveryAreaId: Long?,
    val deliveryAreaName: String?,
    val openingHours: String?,
    val note: String?,
    val name: String,
    val city: String?,
    val address: String?,
    val phone: String?,
    val website: String?,
    val location: String?,
    val userData: OrderUserData?,
    val invoiceSelected: Boolean,
) : UiOrderSummaryItem

/** userDiscountPercent is a fraction (0.1 = 10%). */
data class UiUserDiscount(
    val userDiscountPercent: BigDecimal?,
    var userDiscountValue: BigDecimal,
    override val itemId: Long,
) : UiOrderSummaryItem

/**
 * Unlike UiUserDiscount, the amount may be null; the bottom sheet skips a null or non-positive
 * amount.
 */
data class UiUserDiscountAmount(var userDiscountAmountValue: BigDecimal?, override val itemId: Long) : UiOrderSummaryItem

/**
 * A var total, so it can be updated in place.
 */
data class UiOrderDeliveryCost(var totalDeliveryCost: BigDecimal, override val itemId: Long) : UiOrderSummaryItem

/**
 * Paying with loyalty points: payByPointsExchangeRate points are worth one currency unit, so the
 * balance is worth pointsAsRealCurrency; priceWithoutPoints is the price before points.
 */
data class UiPayByLoyaltyPoints(
    override val itemId: Long,
    val userLoyaltyPointsBalance: Int,
    val payByPointsExchangeRate: Int,
    val totalPrice: BigDecimal,
    val isPayByPointsChecked: Boolean,
    val amountPaidWithPoints: BigDecimal?,
    val refundableOrderDepositsPrice: BigDecimal,
    val refundableDietsDepositsPrice: BigDecimal,
) : UiOrderSummaryItem {
    /**
     * Divides the balance by the rate to two decimal places, rounding down. For example, 1250
     * points at 100 gives 12.50, and 1 point at 3 gives 0.33. A rate of zero or less returns zero,
     * since dividing by zero would throw ArithmeticException.
     */
    val pointsAsRealCurrency: BigDecimal
        get() = if (payByPointsExchangeRate <= 0) BigDecimal.ZERO
        else userLoyaltyPointsBalance.toBigDecimal().divide(payByPointsExchangeRate.toBigDecimal(), 2, RoundingMode.DOWN)

    /**
     * Always equal to totalPrice.
     */
    val priceWithoutPoints: BigDecimal get() = totalPrice

    /**
     * Needs the box checked and an amount at least the total; a null amount counts as zero. The
     * comparison uses compareTo, so 100.0 against 100.00 is equal, while 99.99 against 100 is
     * false.
     */
    val isAllPaidWithPoints: Boolean
        get() = isPayByPointsChecked && (amountPaidWithPoints ?: BigDecimal.ZERO) >= totalPrice
}

/** Points the order earns. */
data class UiOrderSummaryLoyaltyPoints(val loyaltyPointsDelegateItemId: Long, val points: Int) : UiOrderSummaryItem {
    /**
     * The row key comes from loyaltyPointsDelegateItemId.
     */
    override val itemId: Long get() = loyaltyPointsDelegateItemId
}

/** Company information shown under the list (itemId 645645 under the payment methods). */
data class UiBottomInfo(val description: String, val isEnabled: Boolean, override val itemId: Long) : UiOrderSummaryItem

/**
 * isEnabled lets the button show in a disabled state.
 */
data class UiButtonNext(override val itemId: Long, val isEnabled: Boolean) : UiOrderSummaryItem

/**
 * Visibility and enabled state are separate flags, so the button can be hidden or shown greyed
 * out.
 */
data class UiAddAnotherDiet(override val itemId: Long, val isEnabled: Boolean, val isButtonVisible: Boolean) : UiOrderSummaryItem

/** The totals of the summary bottom sheet. */
data class UiSummaryBottomSheetData(
    val totalDiscountWithDepositsPrice: BigDecimal,
    val deliveryCost: BigDecimal,
    val depositPriceSum: BigDecimal,
    val orderTotalPrice: BigDecimal,
    val totalBaseWithoutDiscountWithDepositsPrice: BigDecimal?,
    val earnedPoints: Int,
    val discountCode: UiDiscountCode?,
    val agreementsDiscount: UiUserDiscountAmount?,
    val userDiscount: UiUserDiscount?,
    val refCodeData: UiRefCodeData?,
)
