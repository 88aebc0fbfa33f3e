/*
 * Opens OrderActivity on the autopay destination, navigates to the transaction screen with a
 * payment URL and BLIK, and checks what the screen shows once the Autopay SDK reports a
 * transaction status. pay() builds the arguments, navigates and drains the main looper before the
 * check runs, so dialogs and toasts are already posted. The success test sets the order's status
 * with Autopay.setTransactionStatus before launch; the unpaid test sets none and expects the
 * failure dialog.
 */
package pl.garrofen.order

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.bluemedia.autopay.sdk.Autopay
import pl.bluemedia.autopay.sdk.model.enums.APResultEnum
import pl.garrofen.R
import pl.garrofen.feature.autopay.ui.AutoPayPaymentMethod
import pl.garrofen.feature.autopay.ui.model.AutoPayPaymentResult
import pl.garrofen.feature.autopaytransaction.ui.AutoPayTransactionFragment
import pl.garrofen.feature.autopaytransaction.ui.AutoPayTransactionFragmentArgs
import pl.garrofen.feature.order.OrderActivity
import pl.garrofen.feature.order.OrderActivityArgs

/** The Autopay payment screen, reached from the autopay destination, against the payment SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class AutoPayTransactionTest {

    @Test
    fun unpaidTransactionShowsTheErrorDialog() = pay(orderId = 51) { _ ->
        assertEquals(text(R.string.globalattention), dialog().title())
        assertEquals(text(R.string.ordererrorspaymentFailed), dialog().message())
    }

    @Test
    fun paymentPageThatCannotStartShowsTheErrorAndCloses() = pay(orderId = 53, url = "not a payment page") { activity ->
        assertEquals(text(R.string.globalerrorsunexpected), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paidTransactionShowsSuccessAndConfirmingRefreshesMyDietAndFinishes() {
        // The SDK is told that order 52, passed as a string, succeeded; this happens before the
        // screen starts.
        Autopay.setTransactionStatus("52", APResultEnum.SUCCESS)
        pay(orderId = 52) { activity ->
            assertEquals(text(R.string.orderpaymentConfirmMessage), dialog().message())
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Idling runs the work posted by the confirm click before the checks.
            shadowOf(Looper.getMainLooper()).idle()
            val fragment = activity.currentFragment as AutoPayTransactionFragment
            // The shared refresh flag is raised so that My Diet reloads.
            assertTrue(fragment.myDietRefreshStateStore.refreshMyDiet.value)
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }
    }

    /**
     * By default the URL ends in the order id; a string that is not a URL makes the payment page
     * fail to start.
     */
    private fun pay(orderId: Long, url: String = "https://pay.example/transaction/$orderId", check: (OrderActivity) -> Unit) {
        val data = autoPayData(orderId)
        launchOrder(OrderActivityArgs(autoPayData = data)).use { scenario ->
            scenario.onActivity {
                // The first idle lets the autopay start destination settle before the test
                // navigates away from it.
                shadowOf(Looper.getMainLooper()).idle()
                val args = AutoPayTransactionFragmentArgs(
                    data, AutoPayPaymentResult(url), AutoPayPaymentMethod.BLIK
                )
                // Navigates with the action that leaves autoPayFragment, so the back stack matches
                // the path the app takes.
                it.navController.navigate(R.id.action_autoPayFragment_to_autoPayTransactionFragment, args.toBundle())
                shadowOf(Looper.getMainLooper()).idle()
                check(it)
            }
        }
    }

    /**
     * Reads only the most recent dialog; the cast throws if it is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun text(id: Int) = org.robolectric.RuntimeEnvironment.getApplication().getString(id)

    /**
     * If the view is missing, toString on the null text gives the string "null".
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)?.text.toString()
}
