package pl.garrofen.feature.loyaltyprogram.ui.model

/** The screen LoyaltyProgramActivity opens with. */
enum class LoyaltyProgramActivityStartDestination {
    LOYALTY_PROGRAM,
    REWARDS,
    REFERRALS,
}
