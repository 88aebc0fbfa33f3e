package pl.garrofen.feature.common.userpanel.model

import com.google.gson.JsonObject
import pl.garrofen.base.ui.data.ActiveDiet
import pl.garrofen.base.ui.data.CompanyLogo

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
    /** The company's settings as CompanyStorage holds them, its loyalty settings as NetworkLoyaltyProgram. */
    val company: JsonObject,
)
