/*
 * Draws the order summary row: the order number in the main colour, the formatted price, and a
 * payment state label. It claims UiOrderDetailsOrderData items and casts to them in
 * onBindViewHolder.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.R
import pl.garrofen.base.ui.adapter.AdapterDelegate
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.ItemOrderDetailsOrderDataBinding
import pl.garrofen.feature.common.orders.network.model.list.PaymentState
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsOrderData

/** The order's number, price and payment state. */
class OrderDataDelegate(private val styleProvider: StyleProvider) : AdapterDelegate<UiOrderDetailsItem> {

    override fun isForViewType(item: UiOrderDetailsItem) = item is UiOrderDetailsOrderData

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(ItemOrderDetailsOrderDataBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(item: UiOrderDetailsItem, holder: RecyclerView.ViewHolder) {
        item as UiOrderDetailsOrderData
        with((holder as ViewHolder).binding) {
            val context = root.context
            // The order id is passed as the format argument of the order-number string resource.
            orderNumber.text = context.getString(R.string.orderDetailsOrderNumber, item.orderId)
            styleProvider.styleTextViewWithMainColor(orderNumber)
            orderPrice.text = item.price
            // The label is hidden when the state is null and its text is still set. PAID shows the
            // paid string, and any other state shows the unpaid string. For example, a null state
            // gives a hidden label reading "unpaid".
            paymentState.isVisible = item.paymentState != null
            paymentState.text = context.getString(
                if (item.paymentState == PaymentState.PAID) R.string.orderDetailsPaid else R.string.orderDetailsUnpaid
            )
        }
    }

    class ViewHolder(val binding: ItemOrderDetailsOrderDataBinding) : RecyclerView.ViewHolder(binding.root)
}
