/*
 * Sets the process up at start: super.onCreate() runs first so Hilt builds its singleton graph,
 * then Firebase, the notification channel and Timber debug logging follow.
 */
package pl.garrofen

import android.app.Application
import com.google.firebase.FirebaseApp
import dagger.hilt.android.HiltAndroidApp
import pl.garrofen.feature.pushnotifications.createNotificationChannel
import timber.log.Timber

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        createNotificationChannel(this)
        Timber.plant(Timber.DebugTree())
    }
}
