/*
 * Loads users/panel as a Single through the NetworkRepository transformers. Both public calls
 * share one chain, and getUserPanel only adds session-expiry handling on top of it.
 */
package pl.garrofen.feature.common.userpanel.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.common.userpanel.model.NetworkUserPanelResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface UserPanelRepository {
    fun getUserPanel(): Single<NetworkUserPanelResponse>

    /** For background work: an expired session fails the call but does not log the user out. */
    fun getUserPanelWithoutSessionChecking(): Single<NetworkUserPanelResponse>
}

interface UserPanelService {
    @GET
    fun getUserPanel(@Url url: String): Single<Response<NetworkUserPanelResponse>>
}

class UserPanelRepositoryImpl @Inject constructor(
    private val service: UserPanelService,
    override val sessionManager: SessionManager
) : NetworkRepository(), UserPanelRepository {

    /**
     * Composing handleSessionExpired last, outside the shared chain, is the only difference from
     * getUserPanelWithoutSessionChecking. Each call builds a new Single, so each subscription
     * sends its own request.
     */
    override fun getUserPanel(): Single<NetworkUserPanelResponse> =
        getUserPanelWithoutSessionChecking().compose(handleSessionExpired<NetworkUserPanelResponse>())

    override fun getUserPanelWithoutSessionChecking(): Single<NetworkUserPanelResponse> =
        service.getUserPanel(getEndpointUrl("users/panel"))
            .compose(handleNetworkExceptions<NetworkUserPanelResponse>())
            .compose(unpackResponseAndHandleErrors<NetworkUserPanelResponse>())
}
