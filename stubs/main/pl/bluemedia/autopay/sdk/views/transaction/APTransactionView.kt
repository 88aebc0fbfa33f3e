/* Stand-in for the Blue Media Autopay SDK's payment page view (see pl.bluemedia.autopay.sdk.Autopay): a WebView. */
package pl.bluemedia.autopay.sdk.views.transaction

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class APTransactionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs)
