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
    private val prefs = AppPreferencesImpl(
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE), gson, Moshi.Builder().build(),
        DefaultAppPreferencesFeature()
    ).apply { dynamicEndpointUrl = backend.baseUrl }
    private val sessionManager = SessionManager(context, prefs)
    private val logging = NetworkModule.provideLoggingInterceptor()
    private val refreshRepository = RefreshTokenRepositoryImpl(
        NetworkModule.providePublicRetrofit(NetworkModule.providePublicOkHttpClient(logging), gson)
            .create(RefreshTokenService::class.java), sessionManager
    ).also { it.gson = gson }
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
        fun get(method: String): Single<Map<String, Any>> = service.get(getEndpointUrl(method))
            .compose(handleNetworkExceptions<Map<String, Any>>())
            .compose(unpackResponseAndHandleErrors<Map<String, Any>>())
    }

    @After
    fun tearDown() = backend.shutdown()

    private fun logIn() {
        val token = gson.fromJson(
            client.newCall(
                okhttp3.Request.Builder().url("${backend.baseUrl}/v1/mobilny-catering/oauth/token")
                    .post(okhttp3.FormBody.Builder().add("grant_type", "password")
                        .add("username", "anna@example.com").add("password", "secret1").build()).build()
            ).execute().body!!.string(), pl.garrofen.feature.login.network.model.TokenResponse::class.java
        )
        prefs.accessToken = token.accessToken
        prefs.refreshToken = token.refreshToken
        prefs.accessTokenExpirationTime = System.currentTimeMillis() + token.expiresIn
    }

    @Test
    fun bearerTokenIsSentOnlyWhenStored() {
        backend.route("GET", "echo") { backend.json(mapOf("ok" to true)) }
        backend.route("GET", "open", auth = false) { backend.json(mapOf("ok" to true)) }
        repository.get("open").blockingGet()
        assertNull(backend.requests.last().getHeader("Authorization"))
        logIn()
        repository.get("echo").blockingGet()
        assertEquals("Bearer ${prefs.accessToken}", backend.requests.last().getHeader("Authorization"))
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() {
        backend.route("GET", "echo") { backend.json(mapOf("user" to it.user()["login"].asString)) }
        logIn()
        val oldToken = prefs.accessToken
        backend.expireAccessTokens()
        assertEquals("anna@example.com", repository.get("echo").blockingGet()["user"])
        assertTrue(prefs.accessToken != oldToken)
        // The refresh token is single-use: once it fails too, the 401 reaches the caller.
        prefs.refreshToken = "unknown"
        backend.expireAccessTokens()
        val error = repository.get("echo").map<Throwable> { AssertionError() }.onErrorReturn { it }.blockingGet()
        assertEquals("401", (error as ApiException.DefaultException).code)
    }

    @Test
    fun errorStatusesMapToApiExceptions() {
        backend.route("GET", "status/(\\d+)", auth = false) {
            backend.error(it.match.groupValues[1].toInt(), "Failure ${it.match.groupValues[1]}")
        }
        fun failure(status: Int) = repository.get("status/$status").map<Throwable> { AssertionError() }
            .onErrorReturn { it }.blockingGet()
        assertTrue(failure(404) is ApiException.NotFoundException)
        assertTrue(failure(410) is ApiException.UnauthorizedException)
        assertTrue(failure(412) is ApiException.EmailExistsException)
        val serverError = failure(500) as ApiException.InternalServerException
        assertNull(serverError.message)
        assertEquals("Failure 500", serverError.developerMessage)
        assertEquals("Failure 418", (failure(418) as ApiException.DefaultException).message)
        backend.shutdown()
        assertTrue(failure(404) is ApiException.ServerNotReachableException)
    }

    @Test
    fun loggerMasksPasswords() {
        ShadowLog.clear()
        NetworkLogger().log("grant_type=password&username=anna&password=secret1")
        val logged = ShadowLog.getLogs().joinToString { it.msg }
        assertTrue(logged.contains("CREDENTIALS"))
        assertTrue(!logged.contains("secret1"))
    }
}
