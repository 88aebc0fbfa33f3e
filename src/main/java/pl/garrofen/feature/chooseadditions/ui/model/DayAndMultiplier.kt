package pl.garrofen.feature.chooseadditions.ui.model

import java.io.Serializable

/** How many of an addition come on one day ("yyyy-MM-dd"); travels in Bundles, hence Serializable. */
data class DayAndMultiplier(
    val dayAsString: String,
    val multiplier: Int,
) : Serializable
