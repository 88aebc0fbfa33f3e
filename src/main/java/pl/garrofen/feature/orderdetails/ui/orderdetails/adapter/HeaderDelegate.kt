/*
 * Draws a section title row. It claims UiOrderDetailsHeader items, inflates the header layout and
 * writes the item's title into it; the layout's root view is the text view itself.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.base.ui.adapter.AdapterDelegate
import pl.garrofen.databinding.ItemOrderDetailsHeaderBinding
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsHeader
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem

/** A section title of the order details. */
class HeaderDelegate : AdapterDelegate<UiOrderDetailsItem> {

    override fun isForViewType(item: UiOrderDetailsItem) = item is UiOrderDetailsHeader

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(ItemOrderDetailsHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Only the text changes on bind, so a recycled header shows the new title with no leftover
     * state.
     */
    override fun onBindViewHolder(item: UiOrderDetailsItem, holder: RecyclerView.ViewHolder) {
        (holder as ViewHolder).binding.root.text = (item as UiOrderDetailsHeader).title
    }

    class ViewHolder(val binding: ItemOrderDetailsHeaderBinding) : RecyclerView.ViewHolder(binding.root)
}
