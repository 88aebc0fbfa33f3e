package pl.garrofen.feature.common.dietowner.network.model

/** Sets the excluded ingredient ids of the diet owner whose user id is [userId]. */
data class NetworkEditDietOwnerBody(
    val userId: Long,
    val exclusions: List<Long>,
)
