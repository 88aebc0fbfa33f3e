/*
 * Walks through the phone-based password reset that starts from the login screen's link, under a
 * Polish locale. resetWithPhone opens the form, checks that the calling-code spinner defaults to
 * +48 and submits a number. One test expects an SMS record in the backend store and the
 * confirmation screen. The other expects an alert dialog and no SMS.
 */
package pl.garrofen.login

import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pl.garrofen.R
import pl.garrofen.feature.login.ui.StartActivity
import pl.garrofen.idleUntil
import pl.garrofen.startBackend

/** From the login screen's "forgot password" link, a reset link by SMS for a phone number. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "pl-rPL")
class ResetPasswordViaPhoneTest {
    private val backend = startBackend()

    @After
    fun tearDown() = backend.shutdown()

    /**
     * Shared steps for both tests. It returns right after the click, so each caller waits for its
     * own outcome.
     */
    private fun resetWithPhone(phone: String): StartActivity {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.forgotPassword).performClick()
        // Waits until the spinner's adapter holds five codes, and only then checks the +48
        // default.
        idleUntil { activity.findViewById<Spinner>(R.id.callingCodeSpinner)?.adapter?.count == 5 }
        val spinner = activity.findViewById<Spinner>(R.id.callingCodeSpinner)
        assertEquals("+48", spinner.selectedItem)
        activity.findViewById<TextView>(R.id.phoneInput).text = phone
        // Next must be enabled once a number is typed.
        assertTrue(activity.findViewById<TextView>(R.id.nextButton).isEnabled)
        activity.findViewById<TextView>(R.id.nextButton).performClick()
        return activity
    }

    @Test
    fun linkedPhoneGetsTheLinkAndTheConfirmation() {
        val activity = resetWithPhone("600 100 200")
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        idleUntil { nav.currentDestination?.id == R.id.resetPasswordConfirmationFragment }
        // The spaces in the typed number are dropped and the spinner's code is put in front: "600
        // 100 200" with +48 is stored as +48600100200 for user 1.
        val sms = backend.store.getAsJsonArray("sentSms").single().asJsonObject
        assertEquals(1L, sms["userId"].asLong)
        assertEquals("+48600100200", sms["phone"].asString)
        idleUntil { activity.findViewById<TextView>(R.id.backToLoginButton) != null }
        activity.findViewById<TextView>(R.id.backToLoginButton).performClick()
        // The assertion follows the click with no wait, so this navigation must take effect at
        // once.
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
    }

    @Test
    fun phoneNotLinkedShowsItsError() {
        resetWithPhone("600 999 999")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The error appears in an AlertDialog's standard message view, not inline.
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertEquals("No account is linked with this phone number.", message.toString())
        // The sentSms array must be absent, not merely empty, when no SMS goes out.
        assertNull(backend.store.getAsJsonArray("sentSms"))
    }
}
