package pl.garrofen.feature.loyaltyreferrals.network.model

/** A person the user referred: when they signed up and the points the user got for them. */
data class UiReferral(
    val id: Long,
    val name: String,
    val registrationDateAsString: String,
    val points: Int,
)

data class NetworkReferral(
    val id: Long,
    val name: String?,
    /** yyyy-MM-dd */
    val registrationDate: String,
    val points: Int?,
)
