/*
 * Reads and updates the signed-in user's profile with a GET and a PUT on the single users/profile
 * path. Each request is wrapped as a Single and passed through the same three NetworkRepository
 * transformers in the same order. Neither method sets a scheduler.
 */
package pl.garrofen.feature.common.userprofile.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.common.userprofile.network.model.NetworkUpdateUserProfileRequest
import pl.garrofen.feature.common.userprofile.network.model.NetworkUserProfile
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Url

interface UserDataRepository {
    fun getUserProfile(): Single<NetworkUserProfile>
    fun updateUserProfile(request: NetworkUpdateUserProfileRequest): Single<Unit>
}

interface UserDataService {
    @GET
    fun getUserProfile(@Url url: String): Single<Response<NetworkUserProfile>>

    @PUT
    fun updateUserProfile(@Url url: String, @Body request: NetworkUpdateUserProfileRequest): Single<Response<Unit>>
}

class UserDataRepositoryImpl @Inject constructor(
    private val service: UserDataService,
    override val sessionManager: SessionManager
) : NetworkRepository(), UserDataRepository {

    override fun getUserProfile(): Single<NetworkUserProfile> =
        service.getUserProfile(getEndpointUrl(PROFILE))
            .compose(handleNetworkExceptions<NetworkUserProfile>())
            .compose(unpackResponseAndHandleErrors<NetworkUserProfile>())
            .compose(handleSessionExpired<NetworkUserProfile>())

    /**
     * Typed as Unit, the result carries no data from the server; the saved profile comes only from
     * getUserProfile.
     */
    override fun updateUserProfile(request: NetworkUpdateUserProfileRequest): Single<Unit> =
        service.updateUserProfile(getEndpointUrl(PROFILE), request)
            .compose(handleNetworkExceptions<Unit>())
            .compose(unpackResponseAndHandleErrors<Unit>())
            .compose(handleSessionExpired<Unit>())

    /**
     * One path constant keeps the GET and the PUT on the same endpoint.
     */
    private companion object {
        const val PROFILE = "users/profile"
    }
}
