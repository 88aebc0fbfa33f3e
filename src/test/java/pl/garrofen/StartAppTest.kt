package pl.garrofen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.garrofen.feature.login.ui.StartActivity

/**
 * The app as a user starts it: the real App (Hilt's generated component) opens the launcher.
 * Also the README's start command: the backend stand-in is started and the app pointed at it;
 * `-Dstart.activity=<class>` opens another activity, the visible
 * texts are printed and, under native graphics, a screenshot is saved to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    @Test
    fun appStartsAndOpensTheLauncher() {
        val backend = startBackend()
        assertEquals(App::class.java, ApplicationProvider.getApplicationContext<android.app.Application>().javaClass)
        val name = System.getProperty("start.activity")?.takeIf { it.isNotBlank() } ?: StartActivity::class.java.name
        val intent = Intent(ApplicationProvider.getApplicationContext(), Class.forName(name))
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                shadowOf(Looper.getMainLooper()).idle()
                assertNotNull(activity.window.decorView)
                val root = activity.window.decorView
                println("Screen ${activity.javaClass.simpleName}: " + visibleTexts(root).joinToString(" | "))
                if (activity is StartActivity) {
                    // The login graph's start screen: the login field, Next and the password reset link.
                    val nav = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
                    assertEquals(R.id.loginFragment, nav.currentDestination?.id)
                    assertEquals(
                        listOf(R.string.loginlogin, R.string.loginnext, R.string.loginforgotPassword).map(activity::getString),
                        visibleTexts(root)
                    )
                }
                if (System.getProperty("robolectric.graphicsMode") == "NATIVE") saveScreenshot(root)
            }
        }
        backend.shutdown()
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull((view.text?.takeIf { it.isNotBlank() } ?: view.hint)?.toString())
        else -> emptyList()
    }

    private fun saveScreenshot(root: View) {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot saved to ${file.absolutePath}")
    }
}
