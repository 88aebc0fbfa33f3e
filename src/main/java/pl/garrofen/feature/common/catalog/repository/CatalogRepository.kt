/*
 * Looks up the caterings that a login or a phone number has an account in, and the list of country
 * calling codes. Each call is addressed through getEndpointUrl and unpacked by the private unpack
 * helper.
 */
package pl.garrofen.feature.common.catalog.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.common.catalog.network.CatalogService
import pl.garrofen.feature.common.catalog.network.NetworkCallingCode
import pl.garrofen.feature.common.catalog.network.NetworkCateringsCatalog

interface CatalogRepository {
    fun getCateringsListViaLogin(login: String): Single<NetworkCateringsCatalog>
    fun getCateringsListViaPhone(countryCallingCode: String, phone: String): Single<NetworkCateringsCatalog>
    fun getCallingCodes(): Single<List<NetworkCallingCode>>
}

class CatalogRepositoryImpl @Inject constructor(
    private val catalogService: CatalogService,
    override val sessionManager: SessionManager
) : NetworkRepository(), CatalogRepository {

    override fun getCateringsListViaLogin(login: String): Single<NetworkCateringsCatalog> =
        catalogService.getCaterings(getEndpointUrl("v1/catalog/caterings"), login).unpack()

    /**
     * The calling code and the phone number go as separate query parameters.
     */
    override fun getCateringsListViaPhone(countryCallingCode: String, phone: String): Single<NetworkCateringsCatalog> =
        catalogService.getCateringsByPhone(getEndpointUrl("v1/catalog/caterings/phone"), countryCallingCode, phone)
            .unpack()

    override fun getCallingCodes(): Single<List<NetworkCallingCode>> =
        catalogService.getCallingCodes(getEndpointUrl("v1/catalog/calling-codes")).unpack()

    /**
     * Only the network-error and unpack transformers run, in that order, turning
     * Single<Response<T>> into Single<T>. Unlike the diet and diet-owner repositories, there is no
     * session-expired step and no scheduler is set here.
     */
    private fun <T> Single<retrofit2.Response<T>>.unpack(): Single<T> =
        compose(handleNetworkExceptions<T>()).compose(unpackResponseAndHandleErrors<T>())
}
