/*
 * Shows the order-disabled bottom sheet over OrderActivity, with company info HTML stored in
 * preferences, and checks that the sheet's WebView loaded that HTML. It then taps the toolbar's
 * right action and expects the sheet to be gone from the fragment manager. The test finds the
 * sheet by the tag "OrderDisabledBottomSheet_TAG".
 */
package pl.garrofen.order

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyInfo
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.disabled.OrderDisabledBottomSheet
import pl.garrofen.feature.order.OrderActivityArgs

/** The order-disabled sheet shows the company's content; its toolbar action closes it. */
@RunWith(RobolectricTestRunner::class)
class OrderDisabledBottomSheetTest {

    @Test
    fun sheetShowsTheCompanyContentAndCloses() {
        appPreferences().companyStorage = CompanyStorage(companyInfo = CompanyInfo(infoOrderDisabled = "<p>Back on Monday</p>"))
        launchOrder(OrderActivityArgs()).use { scenario ->
            scenario.onActivity {
                OrderDisabledBottomSheet.showNewInstance(it.supportFragmentManager)
                // Idling commits the fragment transaction, so the sheet and its view exist.
                shadowOf(Looper.getMainLooper()).idle()
                val sheet = it.supportFragmentManager.findFragmentByTag("OrderDisabledBottomSheet_TAG")!!
                // The shadow records the last loadDataWithBaseURL call, and its data must contain
                // the stored HTML.
                val html = shadowOf(sheet.requireView().findWebView()!!).lastLoadDataWithBaseURL.data
                assertTrue(html, html.contains("Back on Monday"))

                sheet.requireView().findViewById<View>(R.id.rightActionIcon).performClick()
                // The dismissal also runs on the main looper, so the test idles before checking
                // that the tag is gone.
                shadowOf(Looper.getMainLooper()).idle()
                assertNull(it.supportFragmentManager.findFragmentByTag("OrderDisabledBottomSheet_TAG"))
            }
        }
    }

    /**
     * Depth-first search that returns the first WebView in the view tree, or null if there is
     * none.
     */
    private fun View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }
}
