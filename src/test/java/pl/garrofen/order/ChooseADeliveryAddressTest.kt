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
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethodNavigationSource
import pl.garrofen.feature.order.OrderActivityArgs

/** The address screen opens on the tab its rule picks: company settings first, then the preselection. */
@RunWith(RobolectricTestRunner::class)
class ChooseADeliveryAddressTest {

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
        assertEquals(DeliveryMethod.PICKUP.ordinal, openedTab(expectInfo = "Deliveries between 5 and 8 am"))
    }

    @Test
    fun companyWithoutPickupOpensTheDeliveryTabDespiteThePreselection() {
        appPreferences().companyStorage = CompanyStorage(deliveryEnabled = true, pickupInPersonEnabled = false)
        assertEquals(DeliveryMethod.DELIVERY.ordinal, openedTab(expectInfo = ""))
    }

    private fun openedTab(expectInfo: String): Int {
        var tab = -1
        launchOrder(pickupPreselected).use { scenario ->
            scenario.onActivity {
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(R.id.chooseADeliveryAddressFragment, it.navController.currentDestination?.id)
                val tabs = it.findViewById<TabLayout>(R.id.tabLayout)
                assertTrue(tabs.isShown)
                assertEquals(expectInfo, it.findViewById<TextView>(R.id.infoDeliveryAddress).text.toString())
                tab = tabs.selectedTabPosition
            }
        }
        return tab
    }
}
