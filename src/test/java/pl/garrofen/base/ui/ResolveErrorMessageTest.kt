/*
 * Checks how a thrown error becomes the text the user sees. resolveErrorMessage turns a Throwable
 * into a string holder that is read against the application context, and ErrorHandler shows such
 * text as a toast. Robolectric runs the tests so that real string resources resolve and
 * ShadowToast records the latest toast.
 */
package pl.garrofen.base.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import pl.garrofen.R
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.error.resolveErrorMessage
import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.common.model.FetchState

@RunWith(RobolectricTestRunner::class)
class ResolveErrorMessageTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Shorthand used by every assertion: it resolves the error, then reads the result in the app
     * context so that it compares as a plain String.
     */
    private fun Throwable.text() = resolveErrorMessage().get(context)

    @Test
    fun answeredCallsShowTheServerMessage() {
        // An API exception that carries a non-blank server message shows that message word for
        // word, not a generic resource text.
        assertEquals("Login taken", ApiException.EmailExistsException("409", "Login taken", "").text())
        assertEquals("Try later", ApiException.InternalServerException("500", "Try later", "").text())
    }

    @Test
    fun otherwiseTheKindOfFailureChoosesTheText() {
        // Each entry pairs an error with the resource its text must equal. The simple class name
        // is the assertion message, so a failing entry names itself. Null, empty and blank server
        // messages all fall back to the text for that kind of error. Anything that is not an
        // ApiException gets the unexpected-error text.
        mapOf(
            ApiException.NotFoundException("404", null) to R.string.globalerrorsnotFound,
            ApiException.UnauthorizedException("401", " ", "") to R.string.globalerrorssessionExpired,
            ApiException.EmailExistsException("409", null, "") to R.string.globalerrorsemailExists,
            ApiException.InternalServerException("500", "", "") to R.string.globalerrorsserverError,
            ApiException.DefaultException("418", null, "") to R.string.globalerrorsunexpected,
            // the connection error's own technical message is not shown
            ApiException.ServerNotReachableException(IOException("timeout")) to R.string.globalerrorsserverNotReachable,
            ApiException.UnknownErrorException(IllegalStateException("x")) to R.string.globalerrorsunexpected,
            IllegalStateException("boom") to R.string.globalerrorsunexpected
        ).forEach { (error, text) -> assertEquals(error.javaClass.simpleName, context.getString(text), error.text()) }
    }

    @Test
    fun anErrorBuiltFromAMessageShowsThatMessage() {
        // The state is built from a resource message, not from a Throwable. Its cause is what
        // makeError receives, and the toast must carry the same resource text.
        val error = FetchState.Error<Unit>(RString.res(R.string.globalerrorsnotFound))
        ErrorHandler(context).makeError(error.cause)
        assertEquals(context.getString(R.string.globalerrorsnotFound), ShadowToast.getTextOfLatestToast())
    }
}
