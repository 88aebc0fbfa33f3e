/*
 * Shows a list of UiOrderDetailsItem rows by passing each step to delegates registered in an
 * AdapterDelegateManager. getItemViewType asks the manager for a type number based on the item.
 * RecyclerView then passes that number to onCreateViewHolder, and onBindViewHolder passes the item
 * and its holder back to the manager. The constructor's listeners and lambdas are not used here
 * directly; they are forwarded into the delegates that raise them. When a new list is submitted,
 * DIFF_CALLBACK decides which rows are moved, rebound or replaced.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.base.ui.adapter.AdapterDelegateManager
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.ButtonType
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsPickupPoint
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.DietInfoHelperFeature

class OrderDetailsAdapter(
    styleProvider: StyleProvider,
    appPreferences: AppPreferences,
    private val buttonClickListener: ButtonClickListener,
    private val dietItemRightIconClickListener: DietItemRightIconClickListener,
    private val dietInfoHelperFeature: DietInfoHelperFeature,
    private val onlinePaymentSpinnerItemSelected: (UiOnlinePaymentOption?) -> Unit,
    private val pickupPointNameClicked: (UiOrderDetailsPickupPoint) -> Unit
) : ListAdapter<UiOrderDetailsItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Owns every delegate this adapter uses, so all item-to-view decisions are made here rather
     * than in the adapter.
     */
    private val orderDetailsDelegateManager: AdapterDelegateManager<UiOrderDetailsItem> =
        AdapterDelegateManager()

    /**
     * Registration runs once at construction, so each item kind that can reach the list needs a
     * delegate added here before the first layout pass.
     */
    init {
        orderDetailsDelegateManager.addDelegate(
            DietDataDelegate(
                styleProvider,
                appPreferences,
                dietItemRightIconClickListener,
                dietInfoHelperFeature
            )
        )
        orderDetailsDelegateManager.addDelegate(
            OrderDataDelegate(
                styleProvider
            )
        )
        orderDetailsDelegateManager.addDelegate(
            ButtonDelegate(
                styleProvider,
                buttonClickListener
            )
        )
        orderDetailsDelegateManager.addDelegate(
            HeaderDelegate()
        )
        orderDetailsDelegateManager.addDelegate(
            CardWebViewDelegate()
        )
        orderDetailsDelegateManager.addDelegate(
            OrderDetailsDeliveryAddressDelegate()
        )
        // pickupPointNameClicked reaches the screen only through this delegate, which receives it
        // together with the style provider.
        orderDetailsDelegateManager.addDelegate(
            OrderDetailsPickupPointDelegate(
                styleProvider,
                pickupPointNameClicked
            )
        )
        // The spinner lambda may be called with null, as its type allows, so receivers must handle
        // a cleared selection.
        orderDetailsDelegateManager.addDelegate(
            OrderDetailsOnlinePaymentOptionsDelegate(
                styleProvider,
                onlinePaymentSpinnerItemSelected
            )
        )
    }

    /**
     * Implemented by the host and forwarded to ButtonDelegate, which reports which ButtonType was
     * pressed.
     */
    interface ButtonClickListener {

        fun buttonEventClicked(
            buttonType: ButtonType
        )
    }

    /**
     * Forwarded to DietDataDelegate, so the host receives the order id, the diet's id within the
     * order and the owner name for the tapped row.
     */
    interface DietItemRightIconClickListener {
        fun onRightIconClickListener(orderId: Long, orderDietId: Long, dietOwnerName: String)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return orderDetailsDelegateManager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from the item itself, so the same number later reaches onCreateViewHolder
        // and selects the matching delegate.
        return orderDetailsDelegateManager.getViewType(getItem(position))
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        orderDetailsDelegateManager.onBindViewHolder(getItem(position), holder)
    }

    companion object {

        /**
         * Rows count as the same item when generateId matches, so a changed item with a stable id
         * is rebound in place rather than removed and inserted.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UiOrderDetailsItem>() {
            override fun areItemsTheSame(
                oldItem: UiOrderDetailsItem,
                newItem: UiOrderDetailsItem
            ): Boolean = oldItem.generateId() == newItem.generateId()

            // Content comparison relies on the items' equals, so a row is rebound only when equals
            // reports a difference.
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(
                oldItem: UiOrderDetailsItem,
                newItem: UiOrderDetailsItem
            ): Boolean = oldItem == newItem
        }
    }
}
