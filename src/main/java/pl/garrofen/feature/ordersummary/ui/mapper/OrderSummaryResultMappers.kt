/*
 * Turns order summary network responses into UI models: the placed order result, the promo code
 * check and the refundable deposit list. The order and promo code mappers need nothing injected.
 * The deposit mapper reads the access token from AppPreferences each time it maps, so the same
 * response can map differently before and after sign-in. Absent network values get defaults:
 * ONLINE for an unknown payment type name, zero for an absent total or points, and OPTIONAL for
 * absent mandatory rules.
 */
package pl.garrofen.feature.ordersummary.ui.mapper

import java.math.BigDecimal
import javax.inject.Inject
import pl.garrofen.feature.ordersummary.network.model.DiscountType
import pl.garrofen.feature.ordersummary.network.model.MandatoryDepositType
import pl.garrofen.feature.ordersummary.network.model.NetworkOrderResult
import pl.garrofen.feature.ordersummary.network.model.NetworkPromoCodeResult
import pl.garrofen.feature.ordersummary.network.model.NetworkRefundableDepositsList
import pl.garrofen.feature.ordersummary.ui.model.OrderDiet
import pl.garrofen.feature.ordersummary.ui.model.PaymentType
import pl.garrofen.feature.ordersummary.ui.model.UiOrderResult
import pl.garrofen.feature.ordersummary.ui.model.UiPromoCodeResult
import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.defaultPriceScale

class OrderSummaryOrderResultMapper @Inject constructor() {
    /**
     * From the response it takes only the order id, payment type and URL, total price and points;
     * every other field is passed through from the caller's order state. Only totalPrice goes
     * through defaultPriceScale; deliveryCost keeps the scale it arrives with.
     */
    fun mapFromNetwork(
        result: NetworkOrderResult,
        isAllPaidWithPoints: Boolean,
        isPaidWithSavedCard: Boolean,
        isAllPaidWithPromoCode: Boolean,
        diets: List<OrderDiet>,
        promoCode: String,
        deliveryCost: BigDecimal,
        firstName: String?,
        lastName: String?,
        createUser: Boolean,
        password: String?,
    ) = UiOrderResult(
        orderId = result.orderId,
        paymentType = PaymentType.values().firstOrNull { it.name == result.paymentType } ?: PaymentType.ONLINE,
        paymentUrl = result.paymentUrl,
        totalPrice = (result.totalPrice ?: BigDecimal.ZERO).defaultPriceScale(),
        deliveryCost = deliveryCost,
        addedLoyaltyPoints = result.addedLoyaltyPoints ?: 0,
        loyaltyPoints = result.loyaltyPoints ?: 0,
        dietNames = diets.map { it.dietName },
        promoCode = promoCode,
        isAllPaidWithPoints = isAllPaidWithPoints,
        isPaidWithSavedCard = isPaidWithSavedCard,
        isAllPaidWithPromoCode = isAllPaidWithPromoCode,
        firstName = firstName,
        lastName = lastName,
        createUser = createUser,
        password = password,
    )
}

class PromoCodeResultMapper @Inject constructor() {
    /**
     * discountType is null when the network name matches no DiscountType constant, and discount is
     * copied as it is. Only discountedPrice, which cannot be null here, is rescaled.
     */
    fun mapFromNetwork(result: NetworkPromoCodeResult) = UiPromoCodeResult(
        discountType = DiscountType.values().firstOrNull { it.name == result.discountType },
        discount = result.discount,
        discountedPrice = result.discountedPrice.defaultPriceScale(),
    )
}

/**
 * A deposit without its mandatory rules is optional; one mandatory for the current kind of
 * customer (with or without a session) starts selected.
 */
class RefundableDepositsListMapper @Inject constructor(private val appPreferences: AppPreferences) {
    /**
     * A null deposits list maps to an empty list. A stored access token marks an existing
     * customer. isSelected compares the raw network value, so a null rule gives false just like
     * OPTIONAL. Example: new-customer rule MANDATORY, existing-customer rule null, token present
     * gives isSelected false, with the existing rule stored as OPTIONAL.
     */
    fun mapFromNetwork(list: NetworkRefundableDepositsList): List<UiRefundableDeposit> = list.deposits.orEmpty().map {
        UiRefundableDeposit(
            refundableDepositId = it.refundableDepositId,
            name = it.name.orEmpty(),
            price = it.price,
            depositType = it.depositType,
            mandatoryForExistingCustomers = it.mandatoryForExistingCustomers ?: MandatoryDepositType.OPTIONAL,
            mandatoryForNewCustomers = it.mandatoryForNewCustomers ?: MandatoryDepositType.OPTIONAL,
            isSelected = (if (appPreferences.accessToken != null) it.mandatoryForExistingCustomers else it.mandatoryForNewCustomers) ==
                MandatoryDepositType.MANDATORY,
        )
    }
}
