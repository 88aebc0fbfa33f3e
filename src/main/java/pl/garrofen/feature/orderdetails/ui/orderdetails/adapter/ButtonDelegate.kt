/*
 * Draws an action button row of the order details list. isForViewType claims UiOrderDetailsButton
 * items, onCreateViewHolder inflates the button layout without attaching it to the parent, and
 * onBindViewHolder sets the text, the style colours and the tap handler. The casts in
 * onBindViewHolder depend on being called only with items this delegate claimed.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.base.ui.adapter.AdapterDelegate
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.ItemOrderDetailsButtonBinding
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsButton
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem

/** An action button; a tap reports its type. */
class ButtonDelegate(
    private val styleProvider: StyleProvider,
    private val buttonClickListener: OrderDetailsAdapter.ButtonClickListener,
) : AdapterDelegate<UiOrderDetailsItem> {

    override fun isForViewType(item: UiOrderDetailsItem) = item is UiOrderDetailsButton

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(ItemOrderDetailsButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(item: UiOrderDetailsItem, holder: RecyclerView.ViewHolder) {
        item as UiOrderDetailsButton
        with((holder as ViewHolder).binding.root) {
            text = item.text
            styleProvider.styleButtonColorState(this)
            // The handler is set again on every bind and replaces the one a recycled view carried,
            // so a tap reports the type of the item bound last.
            setOnClickListener { buttonClickListener.buttonEventClicked(item.type) }
        }
    }

    class ViewHolder(val binding: ItemOrderDetailsButtonBinding) : RecyclerView.ViewHolder(binding.root)
}
