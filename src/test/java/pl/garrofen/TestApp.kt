package pl.garrofen

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.garrofen.backend.Backend
import pl.garrofen.di.AppModule
import pl.garrofen.feature.login.ui.StartActivity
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

/**
 * Logs [login] in as its user does: StartActivity's login, the first of its caterings and the
 * password; the app stores what it fetches (tokens, user panel with the company's settings, profile).
 */
fun logInThroughTheApp(login: String = "anna@example.com", password: String = "secret1") {
    val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    fun <T : View> view(id: Int): T? = activity.findViewById(id)
    view<TextView>(R.id.loginInput)!!.text = login
    view<View>(R.id.nextButton)!!.performClick()
    idleUntil { view<RecyclerView>(R.id.userCateringsRecycler)?.findViewHolderForAdapterPosition(0) != null }
    view<RecyclerView>(R.id.userCateringsRecycler)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    idleUntil { view<View>(R.id.passwordInput) != null }
    view<TextView>(R.id.passwordInput)!!.text = password
    view<View>(R.id.loginButton)!!.performClick()
    idleUntil { activity.isFinishing }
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
