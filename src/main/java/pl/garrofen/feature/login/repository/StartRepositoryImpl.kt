/*
 * Logs a user in by sending the credentials to an OAuth token address through StartService, and
 * passes the resulting Single through the base repository's two transformers before returning it.
 */
package pl.garrofen.feature.login.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.login.network.StartService
import pl.garrofen.feature.login.network.model.TokenResponse

class StartRepositoryImpl @Inject constructor(
    private val startService: StartService,
    override val sessionManager: SessionManager
) : NetworkRepository(), StartRepository {

    override fun login(
        login: String,
        password: String,
        deviceId: String?,
        dynamicUrl: String?
    ): Single<TokenResponse> {
        val tokenUrl = if (dynamicUrl != null) "$dynamicUrl/v1/mobilny-catering/oauth/token"
        else "https://catering.example/api/v1/mobilny-catering/oauth/token"
        return startService.login(
            username = login,
            password = password,
            deviceId = deviceId,
            endpointDynamicUrl = tokenUrl
        )
            .compose(handleNetworkExceptions<TokenResponse>())
            .compose(unpackResponseAndHandleErrors<TokenResponse>())
    }
}
