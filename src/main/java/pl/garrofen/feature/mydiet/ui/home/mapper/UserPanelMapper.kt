package pl.garrofen.feature.mydiet.ui.home.mapper

import javax.inject.Inject
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.common.userpanel.model.NetworkUserPanelResponse
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel

class UserPanelMapper @Inject constructor() {

    fun mapFromNetwork(response: NetworkUserPanelResponse): UiUserPanel = with(response) {
        UiUserPanel(
            userId = userId,
            login = login,
            firstName = firstName,
            lastName = lastName,
            logo = logo?.landscapeImage,
            code = code,
            backgroundColor = backgroundColor,
            foregroundColor = foregroundColor,
            activeDiets = activeDiets.orEmpty(),
            company = CompanyStorage(
                companyId = company.companyId,
                code = company.code,
                companyName = company.companyName.orEmpty(),
                mealsMultipleChoiceView = company.mealsMultipleChoiceView,
                mealSelectionView = company.mealSelectionView,
                defaultMealsViewLayout = company.defaultMealsViewLayout,
                customerAppMoveDeliveryDateAvailable = company.customerAppMoveDeliveryDateAvailable == true,
                customerAppChangeDeliveryAddressAvailable = company.customerAppChangeDeliveryAddressAvailable == true,
            ),
        )
    }
}
