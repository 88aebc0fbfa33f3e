package pl.garrofen.feature.consents.ui.model

import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem

/** The rows of a consents list: the company logo, the agreements and a confirm button. */
sealed class ConsentItem {

    object Logo : ConsentItem()

    object ConfirmButton : ConsentItem()

    /**
     * An agreement the customer can accept; required ones must be accepted to order. error is
     * shown under it and is not stored with the company settings.
     */
    data class UiAgreement(
        val id: Long,
        val name: String,
        val agreementType: ConsentType = ConsentType.GENERAL,
        val required: Boolean = false,
        val isSelected: Boolean? = null,
        @Transient val error: RString? = null,
    ) : ConsentItem(), UiOrderSummaryItem {
        override val itemId: Long get() = id
    }
}

/** What an agreement is for; a marketing agreement earns loyalty points. */
enum class ConsentType { GENERAL, MARKETING_AGREEMENT }
