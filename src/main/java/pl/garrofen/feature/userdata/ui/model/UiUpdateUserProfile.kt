package pl.garrofen.feature.userdata.ui.model

/** What the user data form sends; [invoiceData] is null when the company shows no invoice form. */
data class UiUpdateUserProfile(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val invoiceData: UiUserInvoiceData?,
)
