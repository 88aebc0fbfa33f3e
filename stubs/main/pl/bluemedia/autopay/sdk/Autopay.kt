/*
 * Stand-in for the Blue Media Autopay SDK (pl.bluemedia.autopay.sdk), which no registry here
 * serves; only the members the app calls. No payment gateway is reached: continuing a transaction
 * shows its URL in the transaction view and ends the payment page at once, and a transaction's
 * status is the one recorded for its order id with setTransactionStatus. Like any payment service
 * it answers unpaid (FAILURE) until a caller records another status. Callbacks arrive on the main
 * thread, as the SDK's do.
 */
package pl.bluemedia.autopay.sdk

import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import pl.bluemedia.autopay.sdk.callbacks.APTransactionCallback
import pl.bluemedia.autopay.sdk.model.APConfig
import pl.bluemedia.autopay.sdk.model.APEvent
import pl.bluemedia.autopay.sdk.model.APResult
import pl.bluemedia.autopay.sdk.model.enums.APEventEnum
import pl.bluemedia.autopay.sdk.model.enums.APResultEnum
import pl.bluemedia.autopay.sdk.model.exceptions.APConfigurationException
import pl.bluemedia.autopay.sdk.views.transaction.APTransactionView

class Autopay(private val config: APConfig) {

    /** Answers the status recorded for [orderId]; unpaid (FAILURE) when none was recorded. */
    fun getTransactionStatus(callback: APTransactionCallback, orderId: String) {
        mainThread.post { callback.onTransactionResult(APResult(statuses[orderId] ?: APResultEnum.FAILURE)) }
    }

    companion object {
        private val mainThread = Handler(Looper.getMainLooper())
        private val statuses = ConcurrentHashMap<String, APResultEnum>()

        /** Records the status the gateway reports for the transaction of [orderId]. */
        @JvmStatic
        fun setTransactionStatus(orderId: String, status: APResultEnum) {
            statuses[orderId] = status
        }

        /**
         * Opens the payment page [url] in [view]. The page reports CONTENT_LOADED and then ends
         * with a PENDING result: the payment is known only through getTransactionStatus.
         */
        @JvmStatic
        fun continueTransaction(callback: APTransactionCallback, url: String, view: APTransactionView) {
            val uri = Uri.parse(url)
            if (uri.scheme.isNullOrEmpty() || uri.host.isNullOrEmpty()) {
                throw APConfigurationException("Not a transaction URL: $url")
            }
            view.loadUrl(url)
            mainThread.post {
                callback.onEvent(APEvent(APEventEnum.CONTENT_LOADED))
                callback.onTransactionResult(APResult(APResultEnum.PENDING))
            }
        }
    }
}
