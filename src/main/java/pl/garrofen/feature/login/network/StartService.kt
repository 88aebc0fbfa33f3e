/*
 * Retrofit call for the login token: a form-encoded POST to an address given per call.
 */
package pl.garrofen.feature.login.network

import io.reactivex.Single
import pl.garrofen.feature.login.network.model.TokenResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface StartService {
    /** OAuth password grant at the catering's token endpoint. */
    @FormUrlEncoded
    @POST
    fun login(
        @Url endpointDynamicUrl: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("device_id") deviceId: String?,
        @Field("grant_type") grantType: String = "password"
    ): Single<Response<TokenResponse>>
}
