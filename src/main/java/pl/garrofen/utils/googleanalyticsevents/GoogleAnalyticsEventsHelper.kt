/*
 * Logs Firebase Analytics events through one FirebaseAnalytics instance. Screen views and content
 * views are keyed by EventPageType names. A WhatsApp click carries no parameters. Cart removal and
 * checkout carry item bundles and a total value.
 */
package pl.garrofen.utils.googleanalyticsevents

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import pl.garrofen.utils.facebookevents.model.EventPageType

/** Logs Google Analytics (Firebase) events. */
class GoogleAnalyticsEventsHelper @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Fetched on first log, not when the helper is injected.
     */
    private val analytics by lazy { FirebaseAnalytics.getInstance(context) }

    fun logPageViewEvent(page: EventPageType) =
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to page.pageName))

    fun logViewContentEvent(page: EventPageType) =
        analytics.logEvent(VIEW_CONTENT, bundleOf(FirebaseAnalytics.Param.CONTENT_TYPE to page.pageName))

    fun logWhatsappEvent() = analytics.logEvent(WHATSAPP_CLICK, null)

    fun logRemoveFromCartEvent(items: MutableList<Bundle>, value: Double) =
        analytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, itemsBundle(items, value))

    fun logBeginCheckoutEvent(items: MutableList<Bundle>, value: Double) =
        analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, itemsBundle(items, value))

    /**
     * Items go as an array of bundles under ITEMS, with the total under VALUE. For example, two
     * item bundles and 59.98 give an ITEMS array of size 2 and a VALUE of 59.98.
     */
    private fun itemsBundle(items: List<Bundle>, value: Double) = bundleOf(
        FirebaseAnalytics.Param.ITEMS to items.toTypedArray(),
        FirebaseAnalytics.Param.VALUE to value
    )

    /**
     * Custom event names logged as they are, next to the Firebase constants used above.
     */
    private companion object {
        const val VIEW_CONTENT = "view_content"
        const val WHATSAPP_CLICK = "whatsapp_click"
    }
}
