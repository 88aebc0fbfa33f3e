package pl.garrofen.feature.login.repository

import io.reactivex.Single
import pl.garrofen.feature.login.network.model.TokenResponse

interface StartRepository {
    /** Tokens for the login and password; [dynamicUrl] is the catering's endpoint (default server when null). */
    fun login(login: String, password: String, deviceId: String?, dynamicUrl: String?): Single<TokenResponse>
}
