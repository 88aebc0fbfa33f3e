package pl.garrofen.feature.sharedpreferences

import android.content.SharedPreferences
import com.google.gson.Gson
import com.squareup.moshi.Moshi
import javax.inject.Inject

class AppPreferencesImpl @Inject constructor(
    private val prefs: SharedPreferences,
    private val gson: Gson,
    private val moshi: Moshi,
    private val appPreferencesFeature: AppPreferencesFeature
) : AppPreferences {

    override fun getAccessToken(): String? = prefs.getString(ACCESS_TOKEN, null)
    override fun setAccessToken(accessToken: String?) = prefs.edit().putString(ACCESS_TOKEN, accessToken).apply()

    override fun getRefreshToken(): String? = prefs.getString(REFRESH_TOKEN, null)
    override fun setRefreshToken(refreshToken: String?) = prefs.edit().putString(REFRESH_TOKEN, refreshToken).apply()

    override fun getAccessTokenExpirationTime(): Long? =
        if (prefs.contains(ACCESS_TOKEN_EXPIRATION_TIME)) prefs.getLong(ACCESS_TOKEN_EXPIRATION_TIME, 0) else null

    override fun setAccessTokenExpirationTime(accessTokenExpirationTime: Long?) = prefs.edit().apply {
        if (accessTokenExpirationTime == null) remove(ACCESS_TOKEN_EXPIRATION_TIME)
        else putLong(ACCESS_TOKEN_EXPIRATION_TIME, accessTokenExpirationTime)
    }.apply()

    override fun getDynamicEndpointUrl(): String? = prefs.getString(DYNAMIC_ENDPOINT_URL, null)
    override fun setDynamicEndpointUrl(dynamicEndpointUrl: String?) =
        prefs.edit().putString(DYNAMIC_ENDPOINT_URL, dynamicEndpointUrl).apply()

    private companion object {
        const val ACCESS_TOKEN = "accessToken"
        const val REFRESH_TOKEN = "refreshToken"
        const val ACCESS_TOKEN_EXPIRATION_TIME = "accessTokenExpirationTime"
        const val DYNAMIC_ENDPOINT_URL = "dynamicEndpointUrl"
    }
}
