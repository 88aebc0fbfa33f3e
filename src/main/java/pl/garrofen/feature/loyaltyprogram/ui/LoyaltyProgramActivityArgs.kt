/*
 * Writes and reads the start destination of the LoyaltyProgramActivity as a Bundle. It uses a
 * single serializable enum entry, and a missing entry falls back to LOYALTY_PROGRAM.
 */
package pl.garrofen.feature.loyaltyprogram.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import pl.garrofen.feature.loyaltyprogram.ui.model.LoyaltyProgramActivityStartDestination

/** Hand-written Safe-Args arguments of the LoyaltyProgramActivity destination; the screen defaults to the program. */
data class LoyaltyProgramActivityArgs(
    val startDestination: LoyaltyProgramActivityStartDestination = LoyaltyProgramActivityStartDestination.LOYALTY_PROGRAM,
) {
    /**
     * The enum is Serializable, so bundleOf stores it as a serializable value.
     */
    fun toBundle(): Bundle = bundleOf(START_DESTINATION to startDestination)

    companion object {
        // toBundle and fromBundle share this key, so the two stay in step.
        private const val START_DESTINATION = "startDestination"

        // The String-only getSerializable is deprecated from API 33. The nullable cast lets an
        // absent key fall through to the default.
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = LoyaltyProgramActivityArgs(
            bundle.getSerializable(START_DESTINATION) as LoyaltyProgramActivityStartDestination?
                ?: LoyaltyProgramActivityStartDestination.LOYALTY_PROGRAM
        )
    }
}
