/*
 * Answers OkHttp authentication challenges by refreshing the OAuth token pair once and retrying
 * the failed request with the new access token. A lock serializes refreshes. The token read before
 * locking is compared with the one read inside the lock, so a thread that waited while another
 * refreshed reuses the newer token. The refresh call runs on the io scheduler while the calling
 * thread blocks on a future, and new tokens are written back to the shared preferences.
 */
package pl.garrofen.base.network.refreshToken

import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.Lazy
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import pl.garrofen.feature.sharedpreferences.AppPreferences
import timber.log.Timber

class OauthRefreshAuthenticator(
    private val prefs: AppPreferences,
    private val refreshTokenRepository: Lazy<RefreshTokenRepository>,
    private val firebaseCrashlytics: FirebaseCrashlytics
) : Authenticator {

    private val lock: Lock = ReentrantLock()

    override fun authenticate(route: Route?, response: Response): Request? {
        Timber.d("Authenticator: Detected authentication error ${response.code} on ${response.request.url}")
        // Token as seen before waiting for the lock
        val accessToken = prefs.accessToken

        try {
            lock.lock()

            val currentAccessToken = prefs.accessToken
            val refreshToken = prefs.refreshToken
            val accessTokenExpirationTime = prefs.accessTokenExpirationTime

            // Without any one of the stored credentials no refresh is possible, and returning null
            // tells OkHttp to stop retrying and deliver the failed response.
            if (currentAccessToken == null || refreshToken == null || accessTokenExpirationTime == null) {
                firebaseCrashlytics.recordException(OauthRefreshException())
                Timber.d("Authenticator: AccessToken, RefreshToken or Expiration Date is null")
                return null
            }

            // It has already been newly refreshed by another thread!
            if (currentAccessToken != accessToken) {
                return rewriteRequest(response.request, currentAccessToken)
            }

            // Counts this response plus its priorResponse chain. A count of 1 means the original
            // request failed for the first time, while 2 or more means a retry built here has
            // failed again.
            when (getResponseCount(response)) {

                // We can afford one failure in a row
                1 -> {
                    Timber.d("Authenticator: Attempting to fetch a new token...")
                    val futureRequest = CompletableFuture<Request?>()
                    refreshTokenRepository.get().refreshToken(refreshToken)
                        .subscribeOn(Schedulers.io())
                        .subscribeBy(
                            onError = {
                                firebaseCrashlytics.recordException(OauthRefreshException(it))
                                Timber.w("Authenticator: Failed to retrieve new token, unable to re-authenticate!")
                                futureRequest.complete(null)
                            },
                            onSuccess = { token ->
                                with(prefs) {
                                    this.accessToken = token.accessToken
                                    this.refreshToken = token.refreshToken
                                    // expiresIn is added directly to the current epoch
                                    // milliseconds, so a value of 3600 puts the expiry 3600 ms
                                    // ahead.
                                    this.accessTokenExpirationTime = System.currentTimeMillis() + token.expiresIn
                                }
                                futureRequest.complete(rewriteRequest(response.request, token.accessToken))
                            }
                        )

                    // Blocks the OkHttp thread, still holding the lock, until one of the callbacks
                    // completes the future. Other threads failing authentication wait on the lock
                    // and then see the new token.
                    return futureRequest.get()
                }

                else -> {
                    // Skip, this request is being processed for the second time, and the refresh attempt was not successful.
                    return null
                }
            }
        } finally {
            // Unlocking in finally releases the lock on every return path, including the early
            // null returns.
            lock.unlock()
        }
    }

    /**
     * Rewrites the request by adding an "Authorization" header.
     *
     * @param staleRequest The failed request
     * @param authToken The access token to send
     * @return A Request object, or null if there is no request to rewrite.
     */
    private fun rewriteRequest(staleRequest: Request?, authToken: String): Request? {
        return staleRequest
            ?.newBuilder()
            ?.header("Authorization", "Bearer $authToken")
            ?.build()
    }


    private fun getResponseCount(response: Response): Int =
        generateSequence(response) { it.priorResponse }.count()

    class OauthRefreshException : IOException {
        constructor() : super()
        constructor(cause: Throwable) : super(cause)
    }

}
