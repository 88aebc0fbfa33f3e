/*
 * Sends Facebook app events through one AppEventsLogger. Every event carries the page name under
 * the content-type parameter.
 */
package pl.garrofen.utils.facebookevents

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import javax.inject.Inject
import pl.garrofen.utils.facebookevents.model.EventPageType

/** Logs Facebook app events; callers check FacebookSdk.isInitialized() first. */
class FacebookEventsHelper @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Built on first use rather than at injection.
     */
    private val logger by lazy { AppEventsLogger.newLogger(context) }

    fun sendPageViewEvent(page: EventPageType) =
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, pageBundle(page))

    /**
     * Copies parameters before adding the page entry, so the caller's bundle is left unchanged.
     * value goes as the event's value to sum. A page entry overrides a caller's content-type key.
     */
    fun sendEvent(eventName: String, page: EventPageType, parameters: Bundle, value: BigDecimal) =
        logger.logEvent(eventName, value.toDouble(), Bundle(parameters).apply { putAll(pageBundle(page)) })

    private fun pageBundle(page: EventPageType) =
        Bundle().apply { putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, page.pageName) }
}
