/*
 * Draws the order's pickup point row. It claims UiOrderDetailsPickupPoint items, shows the point's
 * name in the main colour with its city and address below, and reports taps on the name to the
 * callback.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.base.ui.adapter.AdapterDelegate
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.ItemOrderDetailsPickupPointBinding
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsPickupPoint

/** The pickup point of the order; a tap on its name reports the point. */
class OrderDetailsPickupPointDelegate(
    private val styleProvider: StyleProvider,
    private val pickupPointNameClicked: (UiOrderDetailsPickupPoint) -> Unit,
) : AdapterDelegate<UiOrderDetailsItem> {

    override fun isForViewType(item: UiOrderDetailsItem) = item is UiOrderDetailsPickupPoint

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(ItemOrderDetailsPickupPointBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(item: UiOrderDetailsItem, holder: RecyclerView.ViewHolder) {
        item as UiOrderDetailsPickupPoint
        with((holder as ViewHolder).binding) {
            pickupPointName.text = item.pickupPoint.name
            styleProvider.styleTextViewWithMainColor(pickupPointName)
            // The whole row item is reported, not just the point, and the listener captures this
            // bind's item.
            pickupPointName.setOnClickListener { pickupPointNameClicked(item) }
            // City and street address are joined by a comma with no label text, and the string is
            // built on every bind.
            pickupPointAddress.text = "${item.pickupPoint.city}, ${item.pickupPoint.address}"
        }
    }

    class ViewHolder(val binding: ItemOrderDetailsPickupPointBinding) : RecyclerView.ViewHolder(binding.root)
}
