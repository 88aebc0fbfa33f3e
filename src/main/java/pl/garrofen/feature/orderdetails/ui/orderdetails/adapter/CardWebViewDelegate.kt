/*
 * Draws an HTML card row. It claims UiOrderDetailsCardWebView items, inflates a layout that holds
 * a WebView, and loads the item's HTML into that WebView.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.base.ui.adapter.AdapterDelegate
import pl.garrofen.databinding.ItemOrderDetailsCardWebViewBinding
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsCardWebView
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem

/** A card with the company's HTML text (e.g. payment information). */
class CardWebViewDelegate : AdapterDelegate<UiOrderDetailsItem> {

    override fun isForViewType(item: UiOrderDetailsItem) = item is UiOrderDetailsCardWebView

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(ItemOrderDetailsCardWebViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * The HTML is reloaded on every bind, including rebinds of the same item. With null base and
     * history URLs, WebView uses about:blank for both, so relative links in the HTML do not
     * resolve to any site.
     */
    override fun onBindViewHolder(item: UiOrderDetailsItem, holder: RecyclerView.ViewHolder) {
        (holder as ViewHolder).binding.webView
            .loadDataWithBaseURL(null, (item as UiOrderDetailsCardWebView).html, "text/html", "UTF-8", null)
    }

    class ViewHolder(val binding: ItemOrderDetailsCardWebViewBinding) : RecyclerView.ViewHolder(binding.root)
}
