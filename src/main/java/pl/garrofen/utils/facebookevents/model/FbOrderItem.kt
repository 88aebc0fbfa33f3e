package pl.garrofen.utils.facebookevents.model

/** One product of a Facebook checkout event (sent as JSON). */
data class FbOrderItem(
    val id: String,
    val name: String,
    val quantity: Int,
    val price: Double
)
