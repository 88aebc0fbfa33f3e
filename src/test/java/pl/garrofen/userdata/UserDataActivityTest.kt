package pl.garrofen.userdata

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.garrofen.App
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.userdata.ui.UserDataActivity
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

@RunWith(RobolectricTestRunner::class)
class UserDataActivityTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * One backend per test instance, shut down after each test.
     */
    private val backend = startBackend()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun loadsTheProfileChecksInputsAndSavesTheValidForm() {
        backend.logIn()
        // Set before the activity is built, so the form starts with these company settings.
        appPreferences().companyStorage = CompanyStorage(countryCode = "PL", showInvoiceDataForm = true)
        val activity = Robolectric.buildActivity(UserDataActivity::class.java, Intent(app, UserDataActivity::class.java))
            .setup().get()
        fun input(id: Int) = activity.findViewById<EditText>(id)
        val email = input(R.id.emailInput)
        val phone = input(R.id.phoneInput)

        // The inputs fill asynchronously, so the test waits for the loaded email before checking
        // other fields.
        idleUntil { email.text.toString() == "anna@example.com" }
        assertEquals("Anna", input(R.id.firstNameInput).text.toString())
        assertEquals("Nowak Design", input(R.id.companyNameInput).text.toString())
        assertTrue(activity.findViewById<View>(R.id.invoiceDataForm).isShown)
        // Loading the form also stores the fetched profile in preferences.
        assertEquals("600100200", appPreferences().userProfile.phone)

        email.requestFocus()
        email.setText("anna@")
        // Moving focus away from the email input is what makes its error appear; no save is
        // needed.
        phone.requestFocus()
        assertEquals(app.getString(R.string.globalerrorsincorrectEmail), email.error?.toString())
        phone.setText("60010")
        activity.findViewById<View>(R.id.saveButton).performClick()
        // The phone error here appears on save, without any focus change.
        assertEquals(app.getString(R.string.globalerrorsincorrectPhone), phone.error?.toString())
        // With invalid inputs, no update request may reach the server.
        assertTrue(backend.requests.none { it.method == "PUT" })

        email.setText("anna.nowak@example.com")
        phone.setText("+48 601 200 300")
        activity.findViewById<View>(R.id.saveButton).performClick()
        // users() returns the store's own JSON objects, so this reference shows the backend's
        // later changes.
        val user = backend.users().first()
        // The backend handles requests on its server thread while holding its own lock, so the
        // read takes the same lock.
        idleUntil { synchronized(backend) { user["email"].asString } == "anna.nowak@example.com" }
        assertNull(email.error)
        assertEquals("+48 601 200 300", user["phone"].asString)
        // The NIP was never edited; it is sent back unchanged from the loaded profile.
        assertEquals("5260250274", user["invoiceData"].asJsonObject["nipNumber"].asString)
    }
}
