/*
 * Fetches the company settings from companies/web and maps the raw JSON to CompanyStorage through
 * UserPanelMapper, all inside defaultApiCall so the caller gets an ApiResult.
 */
package pl.garrofen.feature.common.userpanel.repository

import com.google.gson.JsonElement
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.data.api.ApiResult
import pl.garrofen.data.api.defaultApiCall
import pl.garrofen.feature.mydiet.ui.home.mapper.UserPanelMapper
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/** Data readable without a session. */
interface UserPanelPublicRepository {
    /** The settings of the catering company the endpoint belongs to; null when it sends none. */
    suspend fun getCompanyData(): ApiResult<CompanyStorage?, ApiException>
}

interface UserPanelPublicService {
    @GET
    suspend fun getCompanyData(@Url url: String): Response<JsonElement>
}

class UserPanelPublicRepositoryImpl @Inject constructor(
    private val service: UserPanelPublicService,
    override val sessionManager: SessionManager,
    private val userPanelMapper: UserPanelMapper
) : NetworkRepository(), UserPanelPublicRepository {

    override suspend fun getCompanyData(): ApiResult<CompanyStorage?, ApiException> =
        defaultApiCall(sessionManager, gson) {
            val response = service.getCompanyData(getEndpointUrl("companies/web"))
            // A Response does not fail on a non-2xx status by itself, and its body would then be
            // null, so throwing here keeps an error from reading as a missing company.
            if (!response.isSuccessful) throw HttpException(response)
            // A null body, or JSON that is not an object (an array, a primitive or JSON null),
            // gives null instead of failing.
            response.body()?.takeIf { it.isJsonObject }?.let { userPanelMapper.mapCompany(it.asJsonObject) }
        }
}
