package pl.garrofen.base.ui.data

import java.util.Locale
import pl.garrofen.feature.common.company.model.UserAccountCreationPolicy
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.mydiet.ui.home.model.UiLoyaltyProgram
import pl.garrofen.feature.ordersummary.network.model.OnlinePaymentOperator
import pl.garrofen.feature.ordersummary.ui.model.OnlinePaymentOption

/**
 * The settings of the user's catering company, kept in AppPreferences. The defaults stand for a
 * company not known yet: everything off and empty.
 */
data class CompanyStorage(
    val companyId: Long = 0,
    val code: String? = null,
    val companyName: String = "",
    val countryCode: String = "",
    val localizationSettings: LocalizationSettings = LocalizationSettings(),
    val logo: CompanyLogo? = null,
    val contactData: ContactData? = null,
    val addressData: AddressData? = null,
    val companyInfo: CompanyInfo = CompanyInfo(),
    val documents: List<CompanyDocument> = emptyList(),
    val loyaltyProgram: UiLoyaltyProgram = UiLoyaltyProgram.empty(),
    val placeOrderPath: PlaceOrderPath = PlaceOrderPath.DIET_FIRST,
    val deliveryEnabled: Boolean = false,
    val pickupInPersonEnabled: Boolean = false,
    val deliveryAreas: List<DeliveryArea> = emptyList(),
    val paymentOperator: OnlinePaymentOperator? = null,
    val paymentOptions: List<OnlinePaymentOption>? = null,
    val userAccountCreationPolicy: UserAccountCreationPolicy? = null,
    /** Agreements a customer without an account accepts with an order. */
    val agreements: List<ConsentItem.UiAgreement> = emptyList(),
    val showInvoiceDataForm: Boolean = false,
    val customerAppPromoCodeFormAvailable: Boolean = false,
    val showPromoCodeForm: Boolean? = null,
    val customerAppMoveDeliveryDateAvailable: Boolean = false,
    val customerAppChangeDeliveryAddressAvailable: Boolean = false,
    val showStaircaseOnAddressForm: Boolean = false,
    val showFloorOnAddressForm: Boolean = false,
    val showStaircaseCodeOnAddressForm: Boolean = false,
    val showGateCodeOnAddressForm: Boolean = false,
    val showNoteOnAddressForm: Boolean = false,
    val showPlaceOfDeliveryOnAddressForm: Boolean = false,
    val showDeliveryHoursOnAddressForm: Boolean = false,
    /** "DAY" or "DELIVERY": how delivery days are shown when meals are chosen. */
    val mealsSelectionPeriod: String? = null,
    val mealsMultipleChoiceView: String? = null,
    val mealSelectionView: String? = null,
    /** Name of a RecyclerItemsViewMode, used while the user has chosen none. */
    val defaultMealsViewLayout: String? = null,
    /** Company-level switches of the server notifications, and the user's own choice of each. */
    val deliveryNotificationsEnabled: Boolean = false,
    val mealsSelectionNotificationsEnabled: Boolean = false,
    val userEndingOrderNotificationsEnabled: Boolean = false,
    val userDeliveryNotificationsEnabled: Boolean = false,
    val userMealsSelectionNotificationsEnabled: Boolean = false,
) {
    val currencyCode: String
        get() = localizationSettings.currencyCode
}

/** Currency (ISO 4217 code) and locale prices and numbers are shown in. */
data class LocalizationSettings(
    val currencyCode: String = "PLN",
    val locale: Locale = Locale("pl", "PL"),
)

data class CompanyLogo(
    val landscapeImage: String?,
)

data class ContactData(
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
    val facebook: String? = null,
    val instagram: String? = null,
    val youtube: String? = null,
    val whatsapp: String? = null,
    val tiktok: String? = null,
    val messenger: String? = null,
    val dietician: String? = null,
    val contactData: String? = null,
)

data class AddressData(
    val street: String? = null,
    val city: String? = null,
    val openHours: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/** Texts the company shows on the order screens. */
data class CompanyInfo(
    val infoOrderSummary: String? = null,
    val infoPaymentMethods: String? = null,
    val infoDeliveryAddress: String? = null,
    /** Shown (HTML) while the company takes no orders. */
    val infoOrderDisabled: String? = null,
)

/** A company document: its kind and its URL. */
data class CompanyDocument(
    val code: DocumentType,
    val document: String?,
)

/** Payment methods offered in one delivery area. */
data class DeliveryArea(
    val deliveryAreaId: Long,
    val onlinePaymentsAvailable: Boolean?,
    val cashAvailable: Boolean?,
    val wireTransferAvailable: Boolean?,
)
