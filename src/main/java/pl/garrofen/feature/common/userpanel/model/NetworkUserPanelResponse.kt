package pl.garrofen.feature.common.userpanel.model

import pl.garrofen.base.ui.data.ActiveDiet
import pl.garrofen.base.ui.data.CompanyLogo
import pl.garrofen.base.ui.data.CompanyStorage

/** The signed-in user's panel (users/panel): who they are, their running diets and their company. */
data class NetworkUserPanelResponse(
    val userId: Long,
    val login: String,
    val firstName: String?,
    val lastName: String?,
    val code: String?,
    val backgroundColor: String?,
    val foregroundColor: String?,
    val logo: CompanyLogo,
    val activeDiets: List<ActiveDiet>?,
    val company: CompanyStorage,
)
