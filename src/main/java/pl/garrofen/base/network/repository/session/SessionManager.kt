package pl.garrofen.base.network.repository.session

import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.feature.login.ui.StartActivity
import pl.garrofen.feature.sharedpreferences.AppPreferences

/** Holds the session's stored data and ends the session when the backend no longer accepts it. */
@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    val appPreferences: AppPreferences
) {
    /**
     * A 401 that the token refresh could not mend, or the backend's "session gone" (410), means
     * the session has expired: the tokens are dropped and the user goes back to the login screen.
     */
    fun resolveErrorAndForceUserOutIfSessionExpired(throwable: Throwable) {
        val expired = throwable is ApiException.UnauthorizedException ||
            (throwable is ApiException && throwable.code == "401")
        if (!expired || appPreferences.accessToken == null) return
        appPreferences.accessToken = null
        appPreferences.refreshToken = null
        appPreferences.accessTokenExpirationTime = null
        context.startActivity(
            Intent(context, StartActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
