/*
 * Builds request bodies for placing orders and checking promo codes from the summary's models. The
 * logged-in and guest order mappers share toNetwork for diets and payment for the card part, and
 * each first picks a PaymentType from its own flags in a fixed priority. Fields that belong to one
 * delivery method, payment type or yes/no flag are sent as null when that choice is not made.
 */
package pl.garrofen.feature.ordersummary.network.mapper

import java.math.BigDecimal
import javax.inject.Inject
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.ordersummary.network.model.NetworkAdditionDay
import pl.garrofen.feature.ordersummary.network.model.NetworkAgreement
import pl.garrofen.feature.ordersummary.network.model.NetworkGuestAddress
import pl.garrofen.feature.ordersummary.network.model.NetworkInvoiceData
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderAddition
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderDiet
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderPayment
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryNoAccountRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderSummaryRequest
import pl.garrofen.feature.ordersummary.network.model.NetworkPromoCodeOrder
import pl.garrofen.feature.ordersummary.network.model.NetworkPromoCodeRequest
import pl.garrofen.feature.ordersummary.ui.model.OnlinePaymentOption
import pl.garrofen.feature.ordersummary.ui.model.OrderData
import pl.garrofen.feature.ordersummary.ui.model.OrderDiet
import pl.garrofen.feature.ordersummary.ui.model.PaymentType
import pl.garrofen.feature.ordersummary.ui.model.PromoCodeData
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceData
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

/**
 * Copies a diet as is, except that its owner is split into id and name, stringDays become the
 * delivery dates, and each addition keeps its id, multiplier and per-day date and count.
 */
internal fun OrderDiet.toNetwork() = NetworkOrderDiet(
    dietId = dietId,
    dietVariantId = dietVariantId,
    dietCaloricVariantId = dietCaloricVariantId,
    orderPeriodId = orderPeriodId,
    deliveryDates = stringDays,
    dietOwnerId = dietOwner.id,
    dietOwnerName = dietOwner.name,
    additions = additions.map { addition ->
        NetworkOrderAddition(addition.additionId, addition.multiplier, addition.selectedDays.map { NetworkAdditionDay(it.date, it.count) })
    },
    depositIds = depositIds,
)

/** The card payment: a saved card is sent by id; "pay and save" asks to keep the new card. */
internal fun payment(type: PaymentType, cardId: String?, cardType: OnlinePaymentOption, savedCard: Boolean) = NetworkOrderPayment(
    paymentType = type.name,
    cardId = cardId?.takeIf { type == PaymentType.ONLINE && it.isNotEmpty() },
    cardType = cardType.name.takeIf { type == PaymentType.ONLINE },
    saveCard = type == PaymentType.ONLINE && cardType == OnlinePaymentOption.MULTIPLE_CARD_PAYMENT && !savedCard,
)

/**
 * The logged-in order takes the card id, card type and saved-card flag from OrderData.
 */
class OrderSummaryRequestMapper @Inject constructor() {
    fun mapToNetwork(orderData: OrderData): NetworkOrderSummaryRequest = with(orderData) {
        // The first true flag wins: points, then promo code, then cash on delivery, then
        // isPaidWithPos as BANK_TRANSFER, and ONLINE otherwise. For example, points and cash both
        // set give LOYALTY_POINTS. Only ONLINE sends the card fields.
        val paymentType = when {
            isAllPaidWithPoints -> PaymentType.LOYALTY_POINTS
            isAllPaidWithPromoCode -> PaymentType.PROMO_CODE
            isCashOnDelivery -> PaymentType.CASH
            isPaidWithPos -> PaymentType.BANK_TRANSFER
            else -> PaymentType.ONLINE
        }
        // The delivery address id is sent only for DELIVERY and the pickup point id only for
        // PICKUP. pointsValue is null unless usesUserPoints is set. The order-level depositIds
        // come from checkedDietDepositsIds, separately from each diet's own depositIds.
        NetworkOrderSummaryRequest(
            diets = diets.map { it.toNetwork() },
            payment = payment(paymentType, cardId, cardType, isPaidWithSavedCard),
            deliveryMethod = deliveryMethod,
            deliveryAddressId = deliveryAddressId.takeIf { deliveryMethod == DeliveryMethod.DELIVERY },
            pickupPointId = pickupPointId.takeIf { deliveryMethod == DeliveryMethod.PICKUP },
            promoCode = promoCode,
            usePoints = usesUserPoints,
            pointsValue = userPointsValue.takeIf { usesUserPoints },
            billingEmail = billingEmailAddress,
            depositIds = checkedDietDepositsIds,
            testOrder = testOrder,
            gtvTransactionValue = gtvTransactionValue,
            expenseDiscountAmount = expenseDiscountAmount,
        )
    }
}

/**
 * Copies the promo check data field by field; each order is reduced to its diet, variant, caloric
 * variant, price and addons.
 */
class PromoCodeRequestMapper @Inject constructor() {
    fun mapToNetwork(data: PromoCodeData) = NetworkPromoCodeRequest(
        promoCode = data.promoCode,
        companyCode = data.companyCode,
        desiredPrice = data.desiredPrice,
        deliveryAreaId = data.deliveryAreaId,
        deliveryAreaPlaceId = data.deliveryAreaPlaceId,
        deliveryHourId = data.deliveryHourId,
        pickupPointId = data.pickupPointId,
        deliveryDaysQuantity = data.deliveryDaysQuantity,
        orders = data.orders.map { NetworkPromoCodeOrder(it.dietId, it.dietVariantId, it.dietCaloricVariantId, it.dietPrice, it.addons) },
        deliveryMethod = data.deliveryMethod,
    )
}

/**
 * The guest order. The payment flags follow the payment method ids: the first is the online
 * transfer (0), the second payment with the delivery (1), the third a transfer by the purchaser (2).
 */
class OrderSummaryNoAccountRequestMapper @Inject constructor() {
    /**
     * Most arguments go into the body unchanged; only the ones noted below are filtered.
     */
    fun mapToRequestBody(
        transferPayment: Boolean,
        togetherPayment: Boolean,
        purchaserPayment: Boolean,
        createAccount: Boolean,
        selectedDeliveryAddressData: SelectedDeliveryAddressData?,
        deliveryMethod: DeliveryMethod,
        oldPriceOrNull: BigDecimal,
        userEmail: String,
        userFirstName: String,
        userLastName: String,
        orderBegin: String,
        orderEnd: String,
        needInvoice: Boolean,
        invoiceData: UiInvoiceData?,
        userPhoneNumber: String,
        userPhoneNumberCallingCode: String,
        restrictedDays: Int,
        enableDuplicateChecking: Boolean,
        discountCode: String?,
        oldPrice: BigDecimal?,
        refundableDietsDeposits: List<Long>,
        refundableDepositPrice: BigDecimal,
        agreements: List<ConsentItem.UiAgreement>,
        orderDietOwnerList: List<UiDietOwner>,
        orderDietList: List<OrderDiet>,
        password: String?,
        onlinePaymentOption: OnlinePaymentOption,
        deliveryPoint: UiSelectedPickupPoint?,
        referenceCode: String,
    ): NetworkOrderSummaryNoAccountRequest {
        // Payment with the delivery takes precedence over a purchaser transfer, which takes
        // precedence over an online transfer, and with none set the order goes as PROMO_CODE. For
        // example, transferPayment and togetherPayment both set give CASH.
        val paymentType = when {
            togetherPayment -> PaymentType.CASH
            purchaserPayment -> PaymentType.BANK_TRANSFER
            transferPayment -> PaymentType.ONLINE
            else -> PaymentType.PROMO_CODE
        }
        // A guest order has no saved card, so an ONLINE order with MULTIPLE_CARD_PAYMENT is sent
        // with saveCard true. The password is sent only when an account is created, a blank
        // reference code becomes null, and an agreement whose isSelected is null counts as not
        // accepted.
        return NetworkOrderSummaryNoAccountRequest(
            diets = orderDietList.map { it.toNetwork() },
            payment = payment(paymentType, null, onlinePaymentOption, false),
            deliveryMethod = deliveryMethod,
            address = selectedDeliveryAddressData?.takeIf { deliveryMethod == DeliveryMethod.DELIVERY }?.let {
                // Sent only for DELIVERY when address data is present; userAddressId and
                // formattedAddress are not included.
                NetworkGuestAddress(it.street, it.buildingNumber, it.apartmentNumber, it.city, it.postcode, it.deliveryAreaId)
            },
            pickupPointId = deliveryPoint?.pickupPointId?.takeIf { deliveryMethod == DeliveryMethod.PICKUP },
            email = userEmail,
            firstName = userFirstName,
            lastName = userLastName,
            phoneNumber = userPhoneNumber,
            phoneCallingCode = userPhoneNumberCallingCode,
            createUser = createAccount,
            password = password.takeIf { createAccount },
            orderBegin = orderBegin,
            orderEnd = orderEnd,
            restrictedDays = restrictedDays,
            enableDuplicateChecking = enableDuplicateChecking,
            invoice = invoiceData?.takeIf { needInvoice }?.let {
                // Sent only when needInvoice is set and invoice data exists; if either is missing,
                // the invoice is null.
                NetworkInvoiceData(it.companyName, it.nipNumber, it.city, it.postCode, it.address)
            },
            promoCode = discountCode,
            referenceCode = referenceCode.ifBlank { null },
            oldPriceOrNull = oldPriceOrNull,
            oldPrice = oldPrice,
            refundableDepositPrice = refundableDepositPrice,
            depositIds = refundableDietsDeposits,
            agreements = agreements.map { NetworkAgreement(it.id, it.isSelected == true) },
            dietOwners = orderDietOwnerList.map { it.name },
        )
    }
}
