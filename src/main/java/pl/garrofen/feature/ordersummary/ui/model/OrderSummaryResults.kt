package pl.garrofen.feature.ordersummary.ui.model

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize
import pl.garrofen.feature.ordersummary.network.model.DiscountType

/** A validated promo code: its discount and the order price after it. */
data class UiPromoCodeResult(
    val discountType: DiscountType?,
    val discount: BigDecimal?,
    val discountedPrice: BigDecimal,
)

/** A placed order, as the confirmation screen shows it. */
@Parcelize
data class UiOrderResult(
    val orderId: Long,
    val paymentType: PaymentType,
    val paymentUrl: String?,
    val totalPrice: BigDecimal,
    val deliveryCost: BigDecimal,
    val addedLoyaltyPoints: Int,
    val loyaltyPoints: Int,
    val dietNames: List<String>,
    val promoCode: String,
    val isAllPaidWithPoints: Boolean,
    val isPaidWithSavedCard: Boolean,
    val isAllPaidWithPromoCode: Boolean,
    val firstName: String?,
    val lastName: String?,
    val createUser: Boolean,
    val password: String?,
) : Parcelable

/** How an order is paid. */
enum class PaymentType { ONLINE, CASH, BANK_TRANSFER, LOYALTY_POINTS, PROMO_CODE }

/** The built-in card options of the Stripe spinner, with their texts. */
enum class PaymentCardOption(val paymentType: String) {
    PAY_BY_CARD_AND_SAVE_DETAILS("Pay by card and save it"),
    ONE_TIME_PAYMENT("One-time card payment"),
}

data class UiStripePaymentCard(val paymentCard: String, val paymentMethodId: String)
