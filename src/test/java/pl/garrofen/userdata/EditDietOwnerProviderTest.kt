/*
 * Builds EditDietOwnerProvider by hand from the real Gson, OkHttp client, Retrofit service,
 * repository, mapper and profile updater, all pointed at the local backend. It then checks that
 * adding exclusion 7 to diet owner 2 changes only that owner in the stored profile. The whole
 * chain is wired explicitly, so any new constructor parameter in these classes must be passed here
 * too.
 */
package pl.garrofen.userdata

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.Lazy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.appPreferences
import pl.garrofen.base.network.refreshToken.RefreshTokenRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.di.AppModule
import pl.garrofen.di.NetworkModule
import pl.garrofen.feature.common.UserAccountModule
import pl.garrofen.feature.common.dietowner.repository.DietOwnerRepositoryImpl
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.userprofile.UserProfileUpdater
import pl.garrofen.feature.exclusions.ui.EditDietOwnerProvider
import pl.garrofen.feature.exclusions.ui.UiExclusions
import pl.garrofen.feature.userdata.ui.mapper.DietOwnerMapper
import pl.garrofen.feature.userdata.ui.model.UiDietOwner
import pl.garrofen.feature.userdata.ui.model.UiUserProfile
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** EditDietOwnerProvider has no caller in this code: built from its @Inject constructor as Hilt builds it. */
@RunWith(RobolectricTestRunner::class)
class EditDietOwnerProviderTest {
    private val backend = startBackend()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun updatingExclusionsChangesTheDietOwnerInTheStoredProfile() {
        backend.logIn()
        val prefs = appPreferences()
        // Owner 1 starts with no exclusions and owner 2 with [4]; the update adds 7 to owner 2
        // only.
        prefs.userProfile = UiUserProfile(dietOwners = listOf(UiDietOwner(1, "Anna Nowak"), UiDietOwner(2, "Jan Nowak", listOf(4))))
        val gson = AppModule.provideGson()
        val client = NetworkModule.provideOkHttpClient(
            NetworkModule.provideLoggingInterceptor(), prefs,
            Lazy<RefreshTokenRepository> { error("no refresh expected") }, FirebaseCrashlytics.getInstance()
        )
        val repository = DietOwnerRepositoryImpl(
            UserAccountModule.provideDietOwnerService(NetworkModule.provideRetrofit(client, gson)),
            SessionManager(ApplicationProvider.getApplicationContext<Context>(), prefs)
        ).also { it.gson = gson }
        val provider = EditDietOwnerProvider(repository, DietOwnerMapper(), UserProfileUpdater(prefs))

        val state = provider.updateExclusions(UiExclusions(userId = 2, exclusions = listOf(4, 7)))
        // updateExclusions returns an observable state; the test waits for Success before reading
        // preferences.
        idleUntil { state.value is FetchState.Success }

        // Owner 1 must be unchanged and owner 2 must hold [4, 7], with the list order kept.
        assertEquals(
            listOf(UiDietOwner(1, "Anna Nowak"), UiDietOwner(2, "Jan Nowak", listOf(4, 7))),
            appPreferences().userProfile.dietOwners
        )
    }
}
