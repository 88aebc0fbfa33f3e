/*
 * Gets a new token pair. RefreshTokenRepositoryImpl posts the refresh token as a form through
 * RefreshTokenService, then passes the response through NetworkRepository's
 * handleNetworkExceptions and unpackResponseAndHandleErrors, in that order, to yield a
 * TokenResponse.
 */
package pl.garrofen.base.network.refreshToken

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.login.network.model.TokenResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface RefreshTokenRepository {
    fun refreshToken(refreshToken: String): Single<TokenResponse>
}

interface RefreshTokenService {
    @FormUrlEncoded
    @POST
    fun refreshToken(
        @Url url: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): Single<Response<TokenResponse>>
}

/** Asks the user's catering backend (its OAuth token endpoint) for a new access token. */
class RefreshTokenRepositoryImpl @Inject constructor(
    private val refreshTokenService: RefreshTokenService,
    override val sessionManager: SessionManager
) : NetworkRepository(), RefreshTokenRepository {

    /**
     * The Retrofit Single is cold: nothing is sent until it is subscribed, and each subscription
     * sends a new request.
     */
    override fun refreshToken(refreshToken: String): Single<TokenResponse> =
        refreshTokenService.refreshToken(getEndpointUrl("v1/mobilny-catering/oauth/token"), refreshToken)
            .compose(handleNetworkExceptions<TokenResponse>())
            .compose(unpackResponseAndHandleErrors<TokenResponse>())
}
