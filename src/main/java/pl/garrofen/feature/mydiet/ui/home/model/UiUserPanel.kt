package pl.garrofen.feature.mydiet.ui.home.model

import pl.garrofen.base.ui.data.ActiveDiet
import pl.garrofen.base.ui.data.CompanyStorage

/** The signed-in user's panel as the app keeps it. */
data class UiUserPanel(
    val userId: Long,
    val login: String,
    val firstName: String?,
    val lastName: String?,
    val logo: String?,
    val code: String?,
    val backgroundColor: String?,
    val foregroundColor: String?,
    val activeDiets: List<ActiveDiet>,
    val company: CompanyStorage,
)
