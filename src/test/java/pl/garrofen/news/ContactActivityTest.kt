/*
 * Launches the contact screen with and without a session and checks the details text it shows.
 * When logged in, the backend's contact data is shown instead of the stored company data; without
 * a session, the stored data is shown and no contact request is made. contactDetails waits until
 * the details view is shown before handing the activity and its text to the check.
 */
package pl.garrofen.news

import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.AddressData
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.base.ui.data.ContactData
import pl.garrofen.feature.contact.ContactActivity
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend
import pl.garrofen.feature.contact.ui.MapUrlProvider

@RunWith(RobolectricTestRunner::class)
class ContactActivityTest {
    /**
     * Not logged in here; each test decides for itself whether to log in.
     */
    private val backend = startBackend()

    @After
    fun shutdown() = backend.shutdown()

    private fun contactDetails(check: (ContactActivity, String) -> Unit) =
        ActivityScenario.launch(ContactActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val details = activity.findViewById<TextView>(R.id.contactDetails)
                idleUntil { details.isShown }
                check(activity, details.text.toString())
            }
        }

    @Test
    fun loggedInShowsTheBackendContactData() {
        backend.logIn()
        // The stored phone differs from the backend's, which shows that the logged-in screen does
        // not use it.
        appPreferences().companyStorage = CompanyStorage(contactData = ContactData(phone = "+48 999 999 999"))
        contactDetails { activity, text ->
            assertTrue(text, text.startsWith("+48 500 600 700\nhello@garrofen.example"))
            assertTrue(text, text.contains("Zielna 5, Warszawa\nMon-Fri 8-16"))
            // Without coordinates no map is loaded (no test reaches the maps server).
            assertFalse(activity.findViewById<android.view.View>(R.id.map).isShown)
            // The URL built by MapUrlProvider puts the coordinates comma-encoded (%2C) in center
            // and the size as width x height, so 600 and 300 give size=600x300, at zoom 18.
            assertTrue(MapUrlProvider.provideURL(52.23, 21.0, 600, 300).contains("center=52.23%2C21.0&maptype=roadmap&size=600x300&zoom=18"))
        }
    }

    @Test
    fun withoutSessionShowsTheStoredCompanyData() {
        appPreferences().companyStorage = CompanyStorage(
            companyId = 1,
            contactData = ContactData(phone = "+48 999 999 999", email = " "),
            addressData = AddressData(street = "Polna 2", city = "Gdańsk")
        )
        contactDetails { activity, text ->
            assertEquals("+48 999 999 999\nPolna 2, Gdańsk", text)
            assertFalse(activity.findViewById<android.view.View>(R.id.map).isShown)
            // No request path contains "contact", so the screen relied on preferences alone.
            assertTrue(backend.requests.none { it.path!!.contains("contact") })
        }
    }
}
