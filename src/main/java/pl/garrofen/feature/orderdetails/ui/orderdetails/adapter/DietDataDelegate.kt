/*
 * Draws one diet of the order as a row. It claims UiOrderDetailsDietData items, inflates the diet
 * layout, and on bind fills the diet name, owner and preformatted dates. It tints the right icon
 * with the main colour and wires the icon to report which diet was chosen. The casts in
 * onBindViewHolder depend on being called only with items this delegate claimed.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.base.ui.adapter.AdapterDelegate
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.ItemOrderDetailsDietDataBinding
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsDietData
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.DietInfoHelperFeature

/** One diet of the order; its right icon opens the diet's details. */
class DietDataDelegate(
    private val styleProvider: StyleProvider,
    appPreferences: AppPreferences,
    private val dietItemRightIconClickListener: OrderDetailsAdapter.DietItemRightIconClickListener,
    dietInfoHelperFeature: DietInfoHelperFeature,
) : AdapterDelegate<UiOrderDetailsItem> {

    override fun isForViewType(item: UiOrderDetailsItem) = item is UiOrderDetailsDietData

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(ItemOrderDetailsDietDataBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(item: UiOrderDetailsItem, holder: RecyclerView.ViewHolder) {
        item as UiOrderDetailsDietData
        with((holder as ViewHolder).binding) {
            dietName.text = item.dietName
            dietOwner.text = item.dietOwnerName
            dietDates.text = item.dates
            // Styling is applied on every bind, so recycled views get the current main colour
            // back.
            styleProvider.styleDrawableWithMainColor(rightIcon)
            // The listener is replaced on every bind and captures this bind's item. The click
            // passes the order id, order-diet id and owner name, which together are enough to open
            // that diet's details.
            rightIcon.setOnClickListener {
                dietItemRightIconClickListener.onRightIconClickListener(item.orderId, item.orderDietId, item.dietOwnerName)
            }
        }
    }

    class ViewHolder(val binding: ItemOrderDetailsDietDataBinding) : RecyclerView.ViewHolder(binding.root)
}
