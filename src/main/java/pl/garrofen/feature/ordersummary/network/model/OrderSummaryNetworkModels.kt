/*
 * Data shapes for the order summary's backend traffic: deposits, Stripe cards, delivery cost, the
 * reference discount, promo codes, and two order requests that share one result type. Both order
 * requests reuse NetworkOrderDiet and NetworkOrderPayment. The no-account variant also carries
 * contact, address, invoice, account and agreement data in place of saved ids. Prices are
 * BigDecimal and dates travel as strings. Types named as results or lists mostly have nullable
 * fields, so their readers must handle absent values.
 */
package pl.garrofen.feature.ordersummary.network.model

import java.math.BigDecimal
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod

/** Whether a deposit is charged once per order or once per diet. */
enum class DepositType { ORDER, DIET }

/** MANDATORY_CONDITIONALLY deposits are mandatory unless the customer has already paid one. */
enum class MandatoryDepositType { OPTIONAL, MANDATORY, MANDATORY_CONDITIONALLY }

/** PERCENTAGE discounts are a percent of the price, AMOUNT ones a sum of money. */
enum class DiscountType { PERCENTAGE, AMOUNT }

/**
 * deposits itself may be null as well as empty, so readers handle both cases;
 * getRefundableDepositsList returns this shape.
 */
data class NetworkRefundableDepositsList(val deposits: List<NetworkRefundableDeposit>?)

/**
 * Only refundableDepositId is required. The two mandatory fields are separate rules for existing
 * and new customers, and the list adapter picks one of the same pair by whether a session exists.
 */
data class NetworkRefundableDeposit(
    val refundableDepositId: Long,
    val name: String?,
    val price: BigDecimal?,
    val depositType: DepositType?,
    val mandatoryForExistingCustomers: MandatoryDepositType?,
    val mandatoryForNewCustomers: MandatoryDepositType?,
)

data class NetworkStripePaymentCard(val paymentCard: String?, val paymentMethodId: String?)

/**
 * Saved address, delivery area and place, coordinates and region are all nullable, so any of them
 * can be left out, while deliveryMethod and the diets with their delivery days are always
 * required.
 */
data class NetworkCalculateDeliveryCostRequest(
    val deliveryAddressId: Long?,
    val deliveryAreaId: Long?,
    val deliveryAreaPlaceId: Long?,
    val deliveryMethod: DeliveryMethod,
    val diets: List<CalculateDeliveryCostRequestDiet>,
    val latitude: Double?,
    val longitude: Double?,
    val regionId: Long?,
)

data class CalculateDeliveryCostRequestDiet(val dietId: Long, val deliveryDays: List<String>)

/**
 * deliveryCost may be null, while CalculatedDeliveryCostResult.Success needs a non-null
 * BigDecimal, so the null case is settled between the two.
 */
data class NetworkDeliveryCostResult(val deliveryCost: BigDecimal?)

/**
 * Response of getReferenceDiscountPercent for one refCode; the value stays nullable in
 * ReferenceDiscountPercentResult.Success.
 */
data class ReferenceDiscountPercent(val referenceDiscountPercent: Double?)

/**
 * Code, desired price, delivery area, number of delivery days, orders and delivery method are
 * required; company code, area place, delivery hour and pickup point may be omitted.
 */
data class NetworkPromoCodeRequest(
    val promoCode: String,
    val companyCode: String?,
    val desiredPrice: BigDecimal,
    val deliveryAreaId: Long,
    val deliveryAreaPlaceId: Long?,
    val deliveryHourId: Long?,
    val pickupPointId: Long?,
    val deliveryDaysQuantity: Int,
    val orders: List<NetworkPromoCodeOrder>,
    val deliveryMethod: DeliveryMethod,
)

/**
 * One diet as priced for the promo code check: its three ids, its price and the ids of its addons.
 */
data class NetworkPromoCodeOrder(
    val dietId: Long,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long,
    val dietPrice: BigDecimal,
    val addons: List<Long>,
)

/**
 * discountType arrives as a String, not as the DiscountType enum, so matching it to that enum
 * needs parsing; discountedPrice is the only non-null field.
 */
data class NetworkPromoCodeResult(val discountType: String?, val discount: BigDecimal?, val discountedPrice: BigDecimal)

/** A diet of a sent order; the backend prices it from its own price list. */
data class NetworkOrderDiet(
    val dietId: Long,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long,
    val orderPeriodId: Long?,
    val deliveryDates: List<String>,
    val dietOwnerId: Long?,
    val dietOwnerName: String?,
    val additions: List<NetworkOrderAddition>,
    val depositIds: List<Long>,
)

/**
 * An addition with its multiplier and, in days, a count for each delivery date.
 */
data class NetworkOrderAddition(val additionId: Long, val multiplier: Int, val days: List<NetworkAdditionDay>)

data class NetworkAdditionDay(val date: String, val count: Int)

/** The payment of an order: ONLINE, CASH or BANK_TRANSFER, with the card chosen for ONLINE. */
data class NetworkOrderPayment(
    val paymentType: String,
    val cardId: String?,
    val cardType: String?,
    val saveCard: Boolean,
)

/** An order of a signed-in user, with the values the app showed (the backend prices it itself). */
data class NetworkOrderSummaryRequest(
    val diets: List<NetworkOrderDiet>,
    val payment: NetworkOrderPayment,
    val deliveryMethod: DeliveryMethod,
    val deliveryAddressId: Long?,
    val pickupPointId: Long?,
    val promoCode: String?,
    val usePoints: Boolean,
    val pointsValue: BigDecimal?,
    val billingEmail: String?,
    val depositIds: List<Long>,
    val testOrder: Boolean,
    val gtvTransactionValue: BigDecimal,
    val expenseDiscountAmount: BigDecimal,
)

/**
 * Guest delivery address whose text parts are required strings; only the delivery area id may be
 * missing.
 */
data class NetworkGuestAddress(
    val street: String,
    val buildingNumber: String,
    val apartmentNumber: String,
    val city: String,
    val postcode: String,
    val deliveryAreaId: Long?,
)

data class NetworkInvoiceData(
    val companyName: String,
    val nipNumber: String,
    val city: String,
    val postCode: String,
    val address: String,
)

data class NetworkAgreement(val id: Long, val accepted: Boolean)

/** An order placed without a session, optionally creating the customer's account. */
data class NetworkOrderSummaryNoAccountRequest(
    val diets: List<NetworkOrderDiet>,
    val payment: NetworkOrderPayment,
    val deliveryMethod: DeliveryMethod,
    val address: NetworkGuestAddress?,
    val pickupPointId: Long?,
    val email: String,
    val firstName: String,
    val lastName: String,
    val phoneNumber: String,
    val phoneCallingCode: String,
    val createUser: Boolean,
    val password: String?,
    val orderBegin: String,
    val orderEnd: String,
    val restrictedDays: Int,
    val enableDuplicateChecking: Boolean,
    val invoice: NetworkInvoiceData?,
    val promoCode: String?,
    val referenceCode: String?,
    val oldPriceOrNull: BigDecimal,
    val oldPrice: BigDecimal?,
    val refundableDepositPrice: BigDecimal,
    val depositIds: List<Long>,
    val agreements: List<NetworkAgreement>,
    val dietOwners: List<String>,
)

/**
 * orderId is always present; payment type, payment URL, total price and both loyalty point counts
 * may be absent.
 */
data class NetworkOrderResult(
    val orderId: Long,
    val paymentType: String?,
    val paymentUrl: String?,
    val totalPrice: BigDecimal?,
    val addedLoyaltyPoints: Int?,
    val loyaltyPoints: Int?,
)
