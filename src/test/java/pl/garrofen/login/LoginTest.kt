/*
 * Drives the whole login through StartActivity against the backend from startBackend: a login
 * lookup, the choice of catering, a password, then the hand-off to HomeActivity. Each step sets a
 * view's text, clicks and then waits with idleUntil for the next screen or error, because the
 * calls finish asynchronously. The second test reads LoginViewModel's private loginProvider by
 * reflection to check the company data parsed before any login.
 */
package pl.garrofen.login

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.feature.login.ui.CompanyDataResult
import pl.garrofen.feature.login.ui.LoginProvider
import pl.garrofen.feature.login.ui.StartActivity
import pl.garrofen.feature.login.ui.model.LoginViewModel
import pl.garrofen.feature.main.HomeActivity
import pl.garrofen.idleUntil
import pl.garrofen.startBackend

/** Login → the login's caterings → password → home, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Each test instance gets its own backend, and tearDown shuts it down after each test.
     */
    private val backend = startBackend()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun logInThroughCateringChoiceAndPassword() {
        // An account of the test's own, in both caterings.
        backend.store.getAsJsonArray("users").add(JsonParser.parseString(
            """{"id": 42, "login": "ola@example.com", "password": "secret42", "firstName": "Ola", "lastName": "Kowal", "companyId": 1}"""
        ))
        // This lookup entry links user 42 to tenants 1 and 2, which is why the catering list below
        // must hold exactly two rows.
        backend.store.getAsJsonObject("login").getAsJsonArray("accounts")
            .add(JsonParser.parseString("""{"userId": 42, "tenantIds": [1, 2], "countryCallingCode": "+48"}"""))
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Kept so that later steps can wait on the current destination, not only on views.
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        // Returns null while a screen's view is absent, which the waits below rely on before the
        // assertions use !!.
        fun <T : View> view(id: Int): T? = activity.findViewById(id)

        // An unknown login must show the inline error and stay on this screen.
        view<TextView>(R.id.loginInput)!!.text = "nobody@example.com"
        view<View>(R.id.nextButton)!!.performClick()
        idleUntil { view<TextView>(R.id.loginError)!!.isShown }
        assertEquals("No catering account was found for this login.", view<TextView>(R.id.loginError)!!.text.toString())

        view<TextView>(R.id.loginInput)!!.text = "ola@example.com"
        view<View>(R.id.nextButton)!!.performClick()
        // Waits for row 1 to exist as a view holder, not only for the adapter count, because the
        // row must be bound before it can be read and clicked.
        idleUntil { view<RecyclerView>(R.id.userCateringsRecycler)?.findViewHolderForAdapterPosition(1) != null }
        val caterings = view<RecyclerView>(R.id.userCateringsRecycler)!!
        assertEquals(2, caterings.adapter!!.itemCount)
        val greenBox = caterings.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("Green Box", greenBox.text.toString())
        greenBox.performClick()
        // The wait checks both the destination and the input, since the fragment's view may appear
        // after the navigation.
        idleUntil { nav.currentDestination?.id == R.id.loginPasswordFragment && view<View>(R.id.passwordInput) != null }

        view<TextView>(R.id.passwordInput)!!.text = "wrong"
        view<View>(R.id.loginButton)!!.performClick()
        idleUntil { view<TextView>(R.id.loginError)!!.isShown }
        assertEquals("Wrong login or password", view<TextView>(R.id.loginError)!!.text.toString())
        // A failed attempt must leave no access token saved.
        assertNull(appPreferences().accessToken)

        view<TextView>(R.id.passwordInput)!!.text = "secret42"
        view<View>(R.id.loginButton)!!.performClick()
        // Success finishes StartActivity and starts HomeActivity. The saved preferences then hold
        // the token, the backend's base URL, the user id and the profile.
        idleUntil { activity.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val preferences = appPreferences()
        assertTrue(preferences.accessToken!!.isNotBlank())
        assertEquals(backend.baseUrl, preferences.dynamicEndpointUrl)
        assertEquals(42L, preferences.userPanelStorage.userId)
        assertEquals("Kowal", preferences.userProfile.lastName)
        // Logging in also registers the device on the backend: user 42 gets a single device whose
        // identifier equals the stored deviceId.
        val device = backend.users().single { it["id"].asLong == 42L }["devices"].asJsonArray.single().asJsonObject
        assertEquals(preferences.deviceId, device["identifier"].asString)
        assertEquals(42L, device["userId"].asLong)
    }

    @Test
    fun companyDataBeforeLoginCarriesItsLoyaltySettings() = runBlocking {
        // Sets a rate of 25 in the company store so that the assertion at the end shows the value
        // comes from the backend's response.
        backend.store.getAsJsonObject("company").getAsJsonObject("loyaltyProgram").addProperty("payByPointsExchangeRate", 25)
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // The nav host's primary child is the login fragment, and its ViewModel holds the
        // provider.
        val loginFragment = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        val viewModel = ViewModelProvider(loginFragment)[LoginViewModel::class.java]
        // loginProvider is private, so it is read by reflection. Renaming that field breaks this
        // test.
        val loginProvider = LoginViewModel::class.java.getDeclaredField("loginProvider")
            .apply { isAccessible = true }.get(viewModel) as LoginProvider

        // getCompanyData is called from runBlocking. Every loyalty flag is expected to be on for
        // the backend's company.
        val loyalty = (loginProvider.getCompanyData() as CompanyDataResult.Success).data.loyaltyProgram
        assertTrue(loyalty.isLoyaltyProgramEnabled && loyalty.isOrderPointsEnabled && loyalty.areRewardsEnabled)
        assertTrue(loyalty.isPayByPointsEnabled && loyalty.areReferralsEnabled)
        assertEquals(25, loyalty.payByPointsExchangeRate)
    }
}
