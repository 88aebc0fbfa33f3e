package pl.garrofen.base.ui.view.webview

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UrlHelper {

    /**
     * For a web address: whether it points at a PDF file (to be opened outside the app); null
     * when the text is not an http(s) address.
     */
    fun getUrlInfo(url: String): Boolean? =
        url.trim().toHttpUrlOrNull()?.encodedPath?.endsWith(".pdf", ignoreCase = true)
}
