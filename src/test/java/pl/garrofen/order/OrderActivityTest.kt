/*
 * Launches OrderActivity with one kind of argument at a time and checks which destination of the
 * order graph it starts on and that the arguments arrive there. Autopay data arrives as the
 * fragment's AutoPayData argument, and menu preview arguments appear in a placeholder's text. À la
 * carte diet configuration arguments land in the order store instead. Each check idles the main
 * looper first, so the start destination is in place.
 */
package pl.garrofen.order

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.garrofen.R
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.dietconfiguration.ui.model.DietConfigurationFragmentArgs
import pl.garrofen.feature.menupreview.ui.model.MenuPreviewFragmentArgs
import pl.garrofen.feature.order.OrderActivityArgs
import pl.garrofen.feature.order.ui.model.OrderPath

/** OrderActivity's extras pick the start destination of new_order and hand the args on. */
@RunWith(RobolectricTestRunner::class)
class OrderActivityTest {

    @Test
    fun autoPayDataOpensTheAutopayDestinationWithIt() {
        val data = autoPayData(orderId = 31)
        launchOrder(OrderActivityArgs(autoPayData = data)).use { scenario ->
            scenario.onActivity {
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(R.id.autoPayFragment, it.navController.currentDestination?.id)
                // The fragment receives the data under the "AutoPayData" key, equal to what was
                // sent.
                assertEquals(data, it.currentFragment.requireArguments().getParcelable("AutoPayData"))
            }
        }
    }

    @Test
    fun menuPreviewArgsOpenThePlaceholderShowingThem() {
        val args = MenuPreviewFragmentArgs(dietId = 3, dietVariantId = 9)
        launchOrder(OrderActivityArgs(menuPreviewFragmentArgs = args)).use { scenario ->
            scenario.onActivity {
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(R.id.menuPreviewFragment, it.navController.currentDestination?.id)
                // The placeholder's root view is a single TextView that prints its arguments
                // through their toString.
                val text = (it.currentFragment.requireView() as TextView).text.toString()
                assertTrue(text, text.startsWith("Menu preview") && text.contains("MenuPreviewFragmentArgs: $args"))
            }
        }
    }

    @Test
    fun alaCarteDietConfigurationOpensTheSelectionWithTheArgsInTheStore() {
        // With menuId "ALA_CARTE", the activity starts on the à la carte selection screen.
        val args = DietConfigurationFragmentArgs(
            dietId = 1, dietVariantId = 2, dietCaloricVariantId = 3, dietName = "Keto",
            orderPath = OrderPath.EDIT_ORDER, deliveryMethod = DeliveryMethod.DELIVERY, menuId = "ALA_CARTE"
        )
        launchOrder(OrderActivityArgs(dietConfigurationFragmentArgs = args)).use { scenario ->
            scenario.onActivity {
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(R.id.alaCarteSelectionFragment, it.navController.currentDestination?.id)
                // The arguments are read from the order store's UI state, not from the fragment's
                // arguments.
                assertEquals(args, it.orderStore.uiState.value.dietConfigurationFragmentArgs)
            }
        }
    }
}
