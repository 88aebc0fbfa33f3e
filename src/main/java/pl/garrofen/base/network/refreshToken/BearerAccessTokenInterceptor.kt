/*
 * Adds a bearer Authorization header with the stored access token to every outgoing request when
 * that token is non-null and not blank; otherwise the request is sent unchanged.
 */
package pl.garrofen.base.network.refreshToken

import okhttp3.Interceptor
import okhttp3.Response
import pl.garrofen.feature.sharedpreferences.AppPreferences

class BearerAccessTokenInterceptor(
    private val preferences: AppPreferences
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        preferences.accessToken?.let { accessToken ->
            if (accessToken.isNotBlank()) {
                return chain.proceed(request.newBuilder()
                        .addHeader("Authorization", "Bearer $accessToken")
                        .build())
            }
        }
        return chain.proceed(request)
    }
}
