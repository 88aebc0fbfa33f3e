/*
 * Tests the network stack wired as NetworkModule wires it, against a local Backend. It covers
 * token refresh on expired tokens, giving up when the refresh fails, the mapping of HTTP statuses
 * to ApiException types, and password masking in the logger. Each test instance starts its own
 * backend and points its preferences at it, and tearDown shuts it down. The first test runs
 * through the app's Hilt graph via UserDataActivity. The others use a TestRepository built on the
 * same client and Retrofit.
 */
package pl.garrofen.base.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.squareup.moshi.Moshi
import dagger.Lazy
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import pl.garrofen.backend.Backend
import pl.garrofen.base.network.logger.NetworkLogger
import pl.garrofen.base.network.refreshToken.RefreshTokenRepository
import pl.garrofen.base.network.refreshToken.RefreshTokenRepositoryImpl
import pl.garrofen.base.network.refreshToken.RefreshTokenService
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.di.NetworkModule
import pl.garrofen.feature.userdata.ui.UserDataActivity
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.feature.sharedpreferences.AppPreferencesImpl
import pl.garrofen.feature.sharedpreferences.DefaultAppPreferencesFeature
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/** The network stack as NetworkModule builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkStackTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = Backend().start()
    private val gson = Gson()
    /**
     * dynamicEndpointUrl points at the backend, so getEndpointUrl builds its URLs against it.
     */
    private val prefs = AppPreferencesImpl(
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE), gson, Moshi.Builder().build(),
        DefaultAppPreferencesFeature()
    ).apply { dynamicEndpointUrl = backend.baseUrl }
    private val sessionManager = SessionManager(context, prefs)
    private val logging = NetworkModule.provideLoggingInterceptor()
    /**
     * Refresh calls use the public Retrofit, whose client is built from the logging interceptor
     * alone.
     */
    private val refreshRepository = RefreshTokenRepositoryImpl(
        NetworkModule.providePublicRetrofit(NetworkModule.providePublicOkHttpClient(logging), gson)
            .create(RefreshTokenService::class.java), sessionManager
    ).also { it.gson = gson }
    /**
     * The refresh repository is passed wrapped in dagger Lazy, as provideOkHttpClient takes it.
     */
    private val client = NetworkModule.provideOkHttpClient(
        logging, prefs, Lazy<RefreshTokenRepository> { refreshRepository }, FirebaseCrashlytics.getInstance()
    )
    private val repository = TestRepository(
        NetworkModule.provideRetrofit(client, gson).create(TestService::class.java), sessionManager
    ).also { it.gson = gson }

    interface TestService {
        @GET
        fun get(@Url url: String): Single<Response<Map<String, Any>>>
    }

    class TestRepository(private val service: TestService, override val sessionManager: SessionManager) :
        NetworkRepository() {
        /**
         * Runs NetworkRepository's transformers in order: network exceptions are handled first,
         * then the Response is unpacked and its errors mapped.
         */
        fun get(method: String): Single<Map<String, Any>> = service.get(getEndpointUrl(method))
            .compose(handleNetworkExceptions<Map<String, Any>>())
            .compose(unpackResponseAndHandleErrors<Map<String, Any>>())
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun appCallsCarryTheStoredTokenAndRefreshItOnce() {
        // Through the app's own Hilt graph: the user data screen fetches the profile.
        backend.logIn()
        // Kept so that the request sent with the expired token can be told apart from the retry.
        val oldToken = prefs.accessToken
        backend.expireAccessTokens()
        Robolectric.buildActivity(UserDataActivity::class.java).setup()
        // Waits until a profile request carries a token other than the old one, which is the retry
        // after the refresh.
        idleUntil { backend.requests.any { it.path == "/api/users/profile" && it.getHeader("Authorization") != "Bearer $oldToken" } }
        val profileCalls = backend.requests.filter { it.path == "/api/users/profile" }
        // Exactly two profile calls are expected: the first with the expired token, then the retry
        // with the refreshed token read back from prefs.
        assertEquals(listOf("Bearer $oldToken", "Bearer ${prefs.accessToken}"), profileCalls.map { it.getHeader("Authorization") })
        // The count is reduced by one for logIn's own token call, leaving exactly one refresh.
        assertEquals(1, backend.requests.count { it.path!!.endsWith("oauth/token") } - 1)
    }

    @Test
    fun aFailedRefreshGivesUpWithTheUnauthorizedAnswer() {
        backend.route("GET", "echo") { backend.json(mapOf("ok" to true)) }
        backend.logIn()
        // The backend does not know this refresh token, so the refresh fails.
        prefs.refreshToken = "unknown"
        backend.expireAccessTokens()
        // map turns an unexpected success into an AssertionError, and onErrorReturn turns the
        // error into the value, so blockingGet yields a Throwable either way.
        val error = repository.get("echo").map<Throwable> { AssertionError() }.onErrorReturn { it }.blockingGet()
        // After the failed refresh, the call ends with the 401 as a DefaultException.
        assertEquals("401", (error as ApiException.DefaultException).code)
        assertEquals(1, backend.requests.count { it.path!!.endsWith("oauth/token") } - 1)
    }

    @Test
    fun errorStatusesMapToApiExceptions() {
        // auth = false lets these routes answer without a token. Each one answers with the
        // requested status and the message "Failure <status>".
        backend.route("GET", "status/(\\d+)", auth = false) {
            backend.error(it.match.groupValues[1].toInt(), "Failure ${it.match.groupValues[1]}")
        }
        fun failure(status: Int) = repository.get("status/$status").map<Throwable> { AssertionError() }
            .onErrorReturn { it }.blockingGet()
        assertTrue(failure(404) is ApiException.NotFoundException)
        // Status 410 maps to UnauthorizedException.
        assertTrue(failure(410) is ApiException.UnauthorizedException)
        assertTrue(failure(412) is ApiException.EmailExistsException)
        val serverError = failure(500) as ApiException.InternalServerException
        // For 500 the message stays null and the backend's text goes to developerMessage.
        assertNull(serverError.message)
        assertEquals("Failure 500", serverError.developerMessage)
        // Status 418 has no dedicated type, so it becomes a DefaultException carrying the text as
        // its message.
        assertEquals("Failure 418", (failure(418) as ApiException.DefaultException).message)
        backend.shutdown()
        // With the backend down, the connection fails, so ServerNotReachableException comes before
        // any status mapping.
        assertTrue(failure(404) is ApiException.ServerNotReachableException)
    }

    @Test
    fun loggerMasksPasswords() {
        ShadowLog.clear()
        // A password grant form body, shaped like the one logIn sends.
        NetworkLogger().log("grant_type=password&username=anna&password=secret1")
        val logged = ShadowLog.getLogs().joinToString { it.msg }
        assertTrue(logged.contains("CREDENTIALS"))
        // Together with the check above, this proves the password value was replaced by the
        // CREDENTIALS marker.
        assertTrue(!logged.contains("secret1"))
    }
}
