package pl.garrofen.feature.login.network.model

import com.google.gson.annotations.SerializedName

/** The OAuth token endpoint's answer, for a login and for a refresh. */
data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?,
    /** Lifetime of the access token in milliseconds. */
    @SerializedName("expires_in") val expiresIn: Long
)
