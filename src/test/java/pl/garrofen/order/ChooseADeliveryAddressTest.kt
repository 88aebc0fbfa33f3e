/*
 * Launches OrderActivity with address-screen arguments that preselect pickup point 12, then reads
 * which tabs the address screen offers and which one is selected. Each test stores different
 * company settings before launch. openedTabs also checks that the address screen is the current
 * destination, that the tab layout is visible and that the delivery info text matches the expected
 * value.
 */
package pl.garrofen.order

import android.os.Looper
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyInfo
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.chooseadeliveryaddress.ui.ChooseADeliveryAddressArgs
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethodNavigationSource
import pl.garrofen.feature.order.OrderActivityArgs

/** The address screen opens on the tab its rule picks: company settings first, then the preselection. */
@RunWith(RobolectricTestRunner::class)
class ChooseADeliveryAddressTest {

    /**
     * Shared by both tests: pickup point 12 is preselected, and the source is the order summary.
     */
    private val pickupPreselected = OrderActivityArgs(
        chooseADeliveryAddressArgs = ChooseADeliveryAddressArgs(
            preSelectedPickupPointId = 12, source = DeliveryMethodNavigationSource.ORDER_SUMMARY
        )
    )

    @Test
    fun preselectedPickupPointOpensThePickupTab() {
        appPreferences().companyStorage = CompanyStorage(
            deliveryEnabled = true, pickupInPersonEnabled = true,
            companyInfo = CompanyInfo(infoDeliveryAddress = "Deliveries between 5 and 8 am")
        )
        // With both methods enabled, the preselection selects the Pickup tab, and the company's
        // delivery info is shown.
        assertEquals(listOf("Delivery", "Pickup") to "Pickup", openedTabs(expectInfo = "Deliveries between 5 and 8 am"))
    }

    @Test
    fun companyWithoutPickupOffersDeliveryAloneDespiteThePreselection() {
        appPreferences().companyStorage = CompanyStorage(deliveryEnabled = true, pickupInPersonEnabled = false)
        // With pickup disabled, only Delivery is offered and selected; no info is stored, so the
        // info text is empty.
        assertEquals(listOf("Delivery") to "Delivery", openedTabs(expectInfo = ""))
    }

    /** The tabs offered, and the one selected. */
    private fun openedTabs(expectInfo: String): Pair<List<String>, String> {
        // Set inside onActivity and returned after the scenario has closed.
        var tabs: Pair<List<String>, String>? = null
        launchOrder(pickupPreselected).use { scenario ->
            scenario.onActivity {
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(R.id.chooseADeliveryAddressFragment, it.navController.currentDestination?.id)
                val layout = it.findViewById<TabLayout>(R.id.tabLayout)
                assertTrue(layout.isShown)
                assertEquals(expectInfo, it.findViewById<TextView>(R.id.infoDeliveryAddress).text.toString())
                // The tab labels in order, paired with the label of the selected tab.
                tabs = (0 until layout.tabCount).map { i -> layout.getTabAt(i)!!.text.toString() } to
                    layout.getTabAt(layout.selectedTabPosition)!!.text.toString()
            }
        }
        return tabs!!
    }
}
