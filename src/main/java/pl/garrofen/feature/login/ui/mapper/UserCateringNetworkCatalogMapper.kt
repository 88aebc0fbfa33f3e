/*
 * Copies a catalog company's tenantId, name, code, endpointUrl and userId one to one into a
 * UiUserCatering, with no checks or defaults.
 */
package pl.garrofen.feature.login.ui.mapper

import javax.inject.Inject
import pl.garrofen.feature.common.catalog.network.NetworkCatalogCompany
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering

class UserCateringNetworkCatalogMapper @Inject constructor() {
    fun mapFromNetwork(company: NetworkCatalogCompany) = UiUserCatering(
        tenantId = company.tenantId,
        name = company.name,
        code = company.code,
        endpointUrl = company.endpointUrl,
        userId = company.userId
    )
}
