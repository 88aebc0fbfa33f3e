package pl.garrofen.feature.common.company.model

/** Whether a guest's order offers creating an account, and with the box ticked or not. */
enum class UserAccountCreationPolicy {
    OPTIONAL,
    SELECTED,
}
