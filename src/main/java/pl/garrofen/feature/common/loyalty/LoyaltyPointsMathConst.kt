package pl.garrofen.feature.common.loyalty

import java.math.RoundingMode

/** Arithmetic shared by the loyalty screens. */
object LoyaltyPointsMathConst {
    /** Points turned into money are rounded down, so no amount is shown that the points do not cover. */
    val ROUNDING_MODE: RoundingMode = RoundingMode.DOWN
}
