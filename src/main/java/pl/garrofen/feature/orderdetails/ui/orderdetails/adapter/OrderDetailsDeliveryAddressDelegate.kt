/*
 * Binds a UiOrderDetailsDeliveryAddress row to the selected-delivery-address layout for the order
 * details list. isForViewType lets the manager send only address items here, and
 * onCreateViewHolder inflates the binding that onBindViewHolder later fills. Binding hides the
 * user and invoice views and sets the formatted address. Each optional field is shown as one
 * "label: value" line only when its form flag is on and its value is present, and the value part
 * is drawn in a separate font through a span.
 */
package pl.garrofen.feature.orderdetails.ui.orderdetails.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.binaryfork.spanny.Spanny
import pl.garrofen.R
import pl.garrofen.base.ui.adapter.AdapterDelegate
import pl.garrofen.databinding.ItemSelectedDeliveryAddressBinding
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsDeliveryAddress
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiOrderDetailsItem
import pl.garrofen.utils.CustomTypefaceSpan

class OrderDetailsDeliveryAddressDelegate : AdapterDelegate<UiOrderDetailsItem> {

    override fun isForViewType(item: UiOrderDetailsItem): Boolean {
        // Returning true only for address items is what makes the casts in onBindViewHolder hold.
        return item is UiOrderDetailsDeliveryAddress
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val binding = ItemSelectedDeliveryAddressBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(item: UiOrderDetailsItem, holder: RecyclerView.ViewHolder) {
        // This cast relies on the manager routing here only items accepted by isForViewType; any
        // other item would throw ClassCastException.
        item as UiOrderDetailsDeliveryAddress
        val binding = (holder as ViewHolder).binding
        with(item) {
            // These views belong to the shared layout but are hidden on every bind, so a recycled
            // holder never shows them for this row.
            hideNoSessionViews(binding)

            binding.formattedAddress.setText(repeatOrderAddressData.formattedAddress)
            binding.staircase.setVisibilityAndText(
                binding.root.context,
                showStaircaseOnAddressForm && !staircase.isBlank(),
                R.string.addressstaircase,
                staircase
            )
            binding.floor.setVisibilityAndText(
                binding.root.context,
                showFloorOnAddressForm && !floor.isBlank(),
                R.string.addressfloor,
                floor
            )
            binding.intercomCode.setVisibilityAndText(
                binding.root.context,
                showStaircaseCodeOnAddressForm && !staircaseCode.isBlank(),
                R.string.addressstaircaseCode,
                staircaseCode
            )
            binding.gateCode.setVisibilityAndText(
                binding.root.context,
                showGateCodeOnAddressForm && !gateCode.isBlank(),
                R.string.addressgateCode,
                gateCode
            )
            // Visibility depends only on deliveryHours; the day is optional. For example, with
            // hours "8-10" and a day resource that resolves to "X", the value reads "8-10 (X)",
            // and with no day it stays "8-10".
            binding.deliveryTimes.setVisibilityAndText(
                binding.root.context,
                showDeliveryHoursOnAddressForm && deliveryHours.isNotBlank(),
                R.string.addressdeliveryHours,
                deliveryHours +
                        (deliveryDay?.let {
                            " (${binding.root.context.getString(it.typeRes)})"
                        } ?: ""))
            binding.deliveryPlace.setVisibilityAndText(
                binding.root.context,
                showPlaceOfDeliveryOnAddressForm && placeOfDelivery?.typeRes != null,
                R.string.addressplaceOfDelivery,
                placeOfDelivery?.let {
                    binding.root.context.getString(it.typeRes)
                } ?: ""
            )
            binding.additionalInformation.setVisibilityAndText(
                binding.root.context,
                showNoteOnAddressForm && note.isNotBlank(),
                R.string.addressdriverNote,
                note
            )
        }
    }

    private fun hideNoSessionViews(binding: ItemSelectedDeliveryAddressBinding) {
        listOf(
            binding.userName,
            binding.userEmail,
            binding.userPhone,
            binding.userCompanyName,
            binding.userCompanyNip,
            binding.invoiceCheckBox
        ).forEach { it.visibility = View.GONE }
    }

    /**
     * A hidden view keeps whatever text it had before, because text is set only when visible. The
     * font defaults to R.font.bold, and the !! throws if the font cannot be loaded.
     */
    private fun TextView.setVisibilityAndText(
        context: Context,
        isVisible: Boolean,
        displayText: Int,
        text: String?,
        fontId: Int = R.font.bold
    ) {
        this.isVisible = isVisible
        if (isVisible) {
            val boldTypeface = ResourcesCompat.getFont(context, fontId)
            this.text = concatenateText(displayText, text.orEmpty(), context, boldTypeface!!)
        }
    }

    private fun concatenateText(
        firstText: Int,
        secondText: String,
        context: Context,
        typeface: Typeface
    ): Spanny {
        // Only the value gets the typeface span; the label and ": " keep the view's own font. For
        // example, if the label resource resolves to "Floor" and the value is "3", the result is
        // "Floor: 3" with "3" in the given typeface.
        return Spanny(context.getString(firstText))
            .append(": ")
            .append(secondText.dashIfBlank(), CustomTypefaceSpan(typeface))
    }

    /**
     * Whitespace-only strings also count as blank, so a value of "  " is shown as "-".
     */
    private fun String.dashIfBlank(): String =
        if (this.isBlank()) "-" else this

    private fun concatenateText(
        firstText: String,
        secondText: String
    ): Spanny {
        return Spanny(firstText)
            .append(" ")
            .append(secondText)
    }

    /**
     * Holds the binding so that onBindViewHolder can reach the views after casting the holder back
     * to this type.
     */
    inner class ViewHolder(val binding: ItemSelectedDeliveryAddressBinding) :
        RecyclerView.ViewHolder(binding.root)
}
