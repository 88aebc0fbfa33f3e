package pl.garrofen.feature.common.userpanel.model

import pl.garrofen.base.ui.data.ActiveDiet

/** The signed-in user's panel: who they are, their running diets and their company's settings. */
data class NetworkUserPanelResponse(
    val userId: Long,
    val login: String,
    val firstName: String?,
    val lastName: String?,
    val code: String?,
    val backgroundColor: String?,
    val foregroundColor: String?,
    val logo: NetworkLogo?,
    val activeDiets: List<ActiveDiet>?,
    val company: NetworkUserPanelCompany,
)

data class NetworkLogo(
    val landscapeImage: String?,
)

data class NetworkUserPanelCompany(
    val companyId: Long,
    val code: String?,
    val companyName: String?,
    val mealsMultipleChoiceView: String?,
    val mealSelectionView: String?,
    val defaultMealsViewLayout: String?,
    val customerAppMoveDeliveryDateAvailable: Boolean?,
    val customerAppChangeDeliveryAddressAvailable: Boolean?,
)
