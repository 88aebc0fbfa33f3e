/*
 * Builds the three NavDirections that leave the loyalty program screen. Two carry only an action
 * id, and the third also packs the clause address and its external flag into arguments.
 */
package pl.garrofen.feature.loyaltyprogram.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import pl.garrofen.R

/** Hand-written Safe-Args directions of loyaltyProgramFragment (nav graph loyalty_program). */
object LoyaltyProgramFragmentDirections {
    /**
     * Has no arguments, so the action id alone picks the destination.
     */
    fun actionLoyaltyProgramFragmentToLoyaltyRewardsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.actionLoyaltyProgramFragmentToLoyaltyRewardsFragment)

    fun actionLoyaltyProgramFragmentToLoyaltyReferralsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.actionLoyaltyProgramFragmentToLoyaltyReferralsFragment)

    /**
     * The clause address and the flag are captured and written into the Bundle each time
     * getArguments runs.
     */
    fun actionLoyaltyProgramFragmentToInformationClauseFragment(clause: String, isExternal: Boolean): NavDirections =
        object : NavDirections {
            override fun getActionId() = R.id.actionLoyaltyProgramFragmentToInformationClauseFragment
            // These keys must match what InformationClauseFragment reads.
            override fun getArguments(): Bundle = bundleOf("clause" to clause, "isExternal" to isExternal)
        }
}
