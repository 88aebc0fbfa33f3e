package pl.garrofen.feature.common.userprofile.network.model

import pl.garrofen.feature.ordersummary.network.model.DepositType
import pl.garrofen.feature.ordersummary.network.model.MandatoryDepositType

/** Whether the user has paid a refundable deposit. */
enum class DepositPaymentState { PAID, UNPAID }

/** A refundable deposit (e.g. for boxes) in the user's profile. */
data class UserRefundableDeposit(
    val refundableDepositId: Long,
    val depositType: DepositType?,
    val mandatoryForExistingCustomers: MandatoryDepositType,
    val mandatoryForNewCustomers: MandatoryDepositType,
    val state: DepositPaymentState,
)
