/*
 * Shows the online payment options in a spinner, the root view of the inflated layout. On every
 * bind it tints the spinner with the main colour, fills it with the options' names resolved with
 * the view's context, preselects the option marked selected, and installs a listener that reports
 * the chosen option or null to the callback passed in.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.base.ui.adapter.AdapterDelegate
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.ItemOrderDetailsOnlinePaymentOptionsBinding
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsOnlinePaymentOptions
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption

/** A spinner of the online payment options; the chosen one (or none) is reported. */
class OrderDetailsOnlinePaymentOptionsDelegate(
    private val styleProvider: StyleProvider,
    private val onlinePaymentSpinnerItemSelected: (UiOnlinePaymentOption?) -> Unit,
) : AdapterDelegate<UiOrderDetailsItem> {

    override fun isForViewType(item: UiOrderDetailsItem) = item is UiOrderDetailsOnlinePaymentOptions

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(ItemOrderDetailsOnlinePaymentOptionsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(item: UiOrderDetailsItem, holder: RecyclerView.ViewHolder) {
        val options = (item as UiOrderDetailsOnlinePaymentOptions).options
        with((holder as ViewHolder).binding.root) {
            backgroundTintList = android.content.res.ColorStateList.valueOf(styleProvider.mainColor)
            // Names are resolved against this view's context, so they follow its resources and
            // locale.
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, options.map { it.paymentMethodName.get(context) })
            // The first option marked selected is shown, and index 0 when none is marked, because
            // indexOfFirst gives -1 there. For example, options A, B (selected), C give 1.
            setSelection(options.indexOfFirst { it.isSelected }.coerceAtLeast(0))
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // getOrNull turns a position outside the options into null instead of throwing.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
                    onlinePaymentSpinnerItemSelected(options.getOrNull(position))

                // When the spinner reports no selection, the callback receives null as well.
                override fun onNothingSelected(parent: AdapterView<*>?) = onlinePaymentSpinnerItemSelected(null)
            }
        }
    }

    class ViewHolder(val binding: ItemOrderDetailsOnlinePaymentOptionsBinding) : RecyclerView.ViewHolder(binding.root)
}
