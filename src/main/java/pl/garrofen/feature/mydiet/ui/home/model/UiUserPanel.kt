package pl.garrofen.feature.mydiet.ui.home.model

import pl.garrofen.base.ui.data.ActiveDiet
import pl.garrofen.base.ui.data.CompanyStorage

/** The signed-in user's panel; [dietVariants] are the user's running diets. */
data class UiUserPanel(
    val userId: Long,
    val login: String,
    val firstName: String?,
    val lastName: String?,
    val code: String?,
    val logo: String?,
    val backgroundColor: String?,
    val foregroundColor: String?,
    val dietVariants: List<ActiveDiet>,
    val company: CompanyStorage,
)
