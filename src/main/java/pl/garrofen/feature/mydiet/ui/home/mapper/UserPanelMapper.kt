package pl.garrofen.feature.mydiet.ui.home.mapper

import javax.inject.Inject
import pl.garrofen.feature.common.userpanel.model.NetworkUserPanelResponse
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel
import pl.garrofen.utils.mapper.NetworkMapper

class UserPanelMapper @Inject constructor() : NetworkMapper<NetworkUserPanelResponse, UiUserPanel> {
    override fun mapFromNetwork(response: NetworkUserPanelResponse): UiUserPanel = with(response) {
        UiUserPanel(
            userId = userId,
            login = login,
            firstName = firstName,
            lastName = lastName,
            code = code,
            logo = logo.landscapeImage,
            backgroundColor = backgroundColor,
            foregroundColor = foregroundColor,
            dietVariants = activeDiets.orEmpty(),
            company = company,
        )
    }
}
