package pl.garrofen.feature.exclusions.ui

/** The ingredient ids to exclude from the meals of the diet owner whose user id is [userId]. */
data class UiExclusions(
    val userId: Long,
    val exclusions: List<Long>,
)
