/*
 * Shows an HTML string in a WebView with a progress bar over it. setContent turns the bar on and
 * starts loading, and the client set in init turns the bar off through stopLoading when the page
 * finishes.
 */
package pl.garrofen.base.ui.view.webview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.view.isVisible
import pl.garrofen.databinding.ViewProgressWebViewBinding

/** Shows HTML content, with a progress indicator until the page has loaded. */
class ProgressWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ViewProgressWebViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.webView.webViewClient = object : WebViewClient() {
            // This calls this class's stopLoading, which only hides the bar; the WebView itself is
            // not stopped.
            override fun onPageFinished(view: WebView, url: String?) = stopLoading()
        }
    }

    fun setContent(html: String) {
        // The bar is shown again on each call and stays until that load's onPageFinished hides it.
        binding.webViewProgressBar.isVisible = true
        binding.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    fun setContentCenter(html: String) = setContent("<div style=\"text-align:center\">$html</div>")

    /** Hides the progress indicator; content already set keeps loading. */
    fun stopLoading() {
        binding.webViewProgressBar.isVisible = false
    }
}
