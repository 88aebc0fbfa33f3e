package pl.garrofen

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import pl.garrofen.backend.Backend
import pl.garrofen.di.AppModule
import pl.garrofen.feature.login.network.model.TokenResponse
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.sharedpreferences.AppPreferencesImpl
import pl.garrofen.feature.sharedpreferences.DefaultAppPreferencesFeature

/** The app's own preferences store (the one its Hilt graph reads), built as AppModule builds it. */
fun appPreferences(): AppPreferences {
    val app = ApplicationProvider.getApplicationContext<App>()
    return AppPreferencesImpl(
        AppModule.provideSharedPreferences(app), AppModule.provideGson(), AppModule.provideMoshi(),
        DefaultAppPreferencesFeature()
    )
}

/** Starts the backend stand-in and points the app's endpoint setting at it. */
fun startBackend(): Backend = Backend().start().also { appPreferences().dynamicEndpointUrl = it.baseUrl }

/** Logs [login] in at the stand-in's token endpoint and stores the tokens as the app does. */
fun Backend.logIn(login: String = "anna@example.com", password: String = "secret1") {
    val response = okhttp3.OkHttpClient().newCall(
        okhttp3.Request.Builder().url("$baseUrl/v1/mobilny-catering/oauth/token").post(
            okhttp3.FormBody.Builder().add("grant_type", "password").add("username", login)
                .add("password", password).build()
        ).build()
    ).execute()
    val token = gson.fromJson(response.body!!.string(), TokenResponse::class.java)
    appPreferences().apply {
        accessToken = token.accessToken
        refreshToken = token.refreshToken
        accessTokenExpirationTime = System.currentTimeMillis() + token.expiresIn
    }
}

/** Idles the main looper until [done] holds (background Rx/coroutine work included), or fails. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "Condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
