/*
 * Renders the order summary through a RecyclerView ListAdapter whose rows are built in code, not
 * inflated. Each holder is an empty vertical LinearLayout; on every bind its children are removed
 * and re-created from the item. Clicks, checks and entered codes are not kept here. Each view
 * forwards them straight to a listener or lambda from the constructor, so state lives with whoever
 * submits the next list. Small LinearLayout helpers create, style and add each text, button and
 * check box, and the DiffUtil callback decides which rows can skip a rebind.
 */
package pl.garrofen.feature.ordersummary.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import pl.garrofen.R
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.alacarte.selection.ui.model.AlaCarteTabData
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType
import pl.garrofen.feature.ordersummary.OrderSummaryFeature
import pl.garrofen.feature.ordersummary.network.model.DiscountType
import pl.garrofen.feature.ordersummary.network.model.MandatoryDepositType
import pl.garrofen.feature.ordersummary.ui.model.UiAddAnotherDiet
import pl.garrofen.feature.ordersummary.ui.model.UiBottomInfo
import pl.garrofen.feature.ordersummary.ui.model.UiDiscountCode
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeposits
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiPayByLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiRefundableDeposit
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedDeliveryAddress
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.DietInfoHelperFeature
import pl.garrofen.utils.StringUtils
import pl.garrofen.utils.TabLayoutHelperFeature
import pl.garrofen.utils.formatWithGroupSeparators

/**
 * The order summary list: cart diets (owner, days, additions, deposits, à la carte tabs), the
 * promo code, order deposits, the delivery address or pickup point (with the invoice choice), pay
 * by points, company information and "add another diet". Each row is rebuilt from its item on bind.
 * The description callbacks are taken for the rows that show descriptions.
 */
class OrderSummaryRecyclerViewAdapter(
    private val styleProvider: StyleProvider,
    private val appPreferences: AppPreferences,
    private val addNewDietClickListener: AddNewDietClickListener,
    private val selectOrderPeriodClickListener: SelectOrderPeriodClickListener,
    private val deleteOrderClickListener: DeleteOrderClickListener,
    private val addDiscountCodeClickListener: AddDiscountCodeClickListener,
    private val editAdditionsClickListener: EditAdditionsClickListener,
    private val removeAdditionsClickListener: RemoveAdditionsClickListener,
    private val onDietOwnerInfoClicked: () -> Unit,
    private val onDietOwnerClicked: (UiOrderInfo) -> Unit,
    private val dietInfoHelperFeature: DietInfoHelperFeature,
    private val orderSummaryFeature: OrderSummaryFeature,
    private val onUrlClicked: (String) -> Unit,
    private val onEmailTermsClicked: () -> Unit,
    private val onAccountDisclaimerClicked: () -> Unit,
    private val onMoreDietsDescriptionClicked: () -> Unit,
    private val hasSession: Boolean,
    private val onMoreDietsClicked: () -> Unit,
    private val onMoreDietsLogInClicked: () -> Unit,
    private val onRemoveDietDepositsDescription: () -> Unit,
    private val tabLayoutHelperFeature: TabLayoutHelperFeature,
    private val stringUtils: StringUtils,
    private val invoiceFormAvailable: Boolean,
    private val editCustomScheduleAdditionClickListener: EditCustomScheduleAdditionClickListener,
    private val onDietDescriptionClicked: (UiOrderInfo) -> Unit,
    private val onDeliveryDayAdditionsDescriptionClicked: (UiOrderInfo) -> Unit,
    private val clearPromoCode: (Boolean) -> Unit,
    private val editDeliveryAddress: (Long?, Long?) -> Unit,
    private val formatCurrency: (BigDecimal) -> String,
    private val onAlaCarteTabLayoutLeftButtonClicked: (UiOrderInfo) -> Unit,
    private val onAlaCarteTabLayoutRightButtonClicked: (UiOrderInfo) -> Unit,
    private val onAlaCarteTabSelected: (UiOrderInfo, AlaCarteTabData) -> Unit,
    private val onDepositItemClicked: (UiRefundableDeposit) -> Unit,
    private val onInvoiceCheckboxClicked: () -> Unit,
    private val pickupPointNameClicked: (UiSelectedPickupPoint) -> Unit,
    private val payByPointsCheckedChanged: (UiPayByLoyaltyPoints, Boolean) -> Unit,
) : ListAdapter<UiOrderSummaryItem, OrderSummaryRecyclerViewAdapter.RowViewHolder>(DIFF) {

    interface AddNewDietClickListener { fun onAddNewDietEventClicked() }
    interface SelectOrderPeriodClickListener { fun onSelectOrderPeriodClicked(orderDietId: Long?) }
    interface DeleteOrderClickListener { fun onDeleteOrderEventClicked(orderDietId: Long) }
    interface PaymentMethodClickListener { fun onPaymentMethodClicked(id: Long) }
    interface OrderButtonClickListener { fun onOrderButtonEventClicked() }
    interface AddDiscountCodeClickListener { fun onAddDiscountCodeEventClicked(promoCode: String) }
    interface OrderInfoClickListener { fun onOrderInfoEventClicked(orderDietId: Long?) }
    interface EditAdditionsClickListener { fun onEditAdditionsEventClicked(orderDietId: Long) }
    interface RemoveAdditionsClickListener { fun onRemoveAdditionsEventClicked(additionId: Long, orderDietId: Long?) }
    // additionId and orderDietId together pick which addition of which cart diet to edit;
    // orderDietId may be null.
    interface EditCustomScheduleAdditionClickListener { fun onEditCustomScheduleAdditionEventClicked(additionId: Long, orderDietId: Long?) }

    /** A row is a vertical LinearLayout filled from its item. */
    class RowViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    // Every view type gets the same empty container because the content is chosen by item type at
    // bind time, so viewType is not used.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowViewHolder(
        LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            /**
             * 8 dp in pixels, e.g. at density 2.0 this is 16 px above and below each row.
             */
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(0, padding, 0, padding)
        }
    )

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val row = holder.row
        // Holders are recycled, so views left from the previous item must be cleared first, or old
        // and new rows would stack.
        row.removeAllViews()
        // Only these item kinds add views; an item of any other kind leaves the row empty.
        when (val item = getItem(position)) {
            is UiOrderInfo -> row.bindDiet(item)
            is UiDiscountCode -> row.bindDiscountCode(item)
            is UiOrderDeposits -> item.orderDepositsItems.filter { it.isVisible }.forEach { row.depositCheckBox(it) }
            is UiSelectedDeliveryAddress -> row.bindAddress(item)
            is UiSelectedPickupPoint -> row.bindPickupPoint(item)
            is UiPayByLoyaltyPoints -> row.checkBox(
                row.string(
                    R.string.ordersummaryPayWithPoints,
                    item.userLoyaltyPointsBalance.formatWithGroupSeparators(appPreferences),
                    formatCurrency(item.pointsAsRealCurrency)
                ),
                item.isPayByPointsChecked, item.userLoyaltyPointsBalance > 0
            ) { payByPointsCheckedChanged(item, it) }
            is UiBottomInfo -> row.text(item.description)
            is UiAddAnotherDiet -> if (item.isButtonVisible) {
                // Added only when isButtonVisible; when isEnabled is false the button is shown but
                // disabled rather than hidden.
                row.button(row.string(R.string.ordersummaryAddAnotherDiet), item.isEnabled) {
                    addNewDietClickListener.onAddNewDietEventClicked()
                }
            }
        }
    }

    private fun LinearLayout.bindDiet(item: UiOrderInfo) {
        // Blank parts are dropped before joining, e.g. "Keto", "" and "1500 kcal" give "Keto ·
        // 1500 kcal".
        text(listOf(item.dietName, item.dietVariantName, item.caloriesDisplayName).filter { it.isNotBlank() }.joinToString(" · "))
        text(formatCurrency(item.totalPrice))
        // A null dietPeriod shows the choose-period prompt instead; the text is clickable either
        // way.
        text(item.dietPeriod ?: string(R.string.dieterrorschooseOrderPeriod), clickable = true) {
            selectOrderPeriodClickListener.onSelectOrderPeriodClicked(item.orderDietId)
        }
        // Without an owner the prompt to choose one is shown, and the same click callback fires in
        // both cases.
        text(item.dietOwner?.let { string(R.string.ordersummaryDietOwner, it.name) } ?: string(R.string.ordersummaryChooseDietOwner), clickable = true) {
            onDietOwnerClicked(item)
        }
        text(string(R.string.ordersummaryDescription), clickable = true) { onDietDescriptionClicked(item) }
        // Tabs are built only for the "ALA_CARTE" menu type.
        if (item.menuType == "ALA_CARTE") bindAlaCarteTabs(item)
        // Each addition gets its own horizontal row, where the label takes the spare width (weight
        // 1) and the buttons keep their natural size.
        item.additionList.forEach { addition ->
            val additionRow = horizontal()
            additionRow.text(
                string(R.string.ordersummaryAdditionPrice, addition.name, addition.multiplier, formatCurrency(addition.price)),
                weight = 1f
            )
            // Only CUSTOM_SCHEDULE additions get the edit-days button, while every addition gets a
            // remove button.
            if (addition.type == AdditionType.CUSTOM_SCHEDULE) {
                additionRow.button(string(R.string.ordersummaryEditDays)) {
                    editCustomScheduleAdditionClickListener.onEditCustomScheduleAdditionEventClicked(addition.additionId, item.orderDietId)
                }
            }
            additionRow.button(string(R.string.ordersummaryRemove)) {
                removeAdditionsClickListener.onRemoveAdditionsEventClicked(addition.additionId, item.orderDietId)
            }
        }
        button(string(R.string.ordersummaryEditAdditions)) { editAdditionsClickListener.onEditAdditionsEventClicked(item.orderDietId) }
        // Diet deposits with isVisible false are skipped, as order deposits are in
        // onBindViewHolder.
        item.dietRefundableDeposits.filter { it.isVisible }.forEach { depositCheckBox(it) }
        // The delete button exists only for diets marked isDeletable.
        if (item.isDeletable) button(string(R.string.dietdeleteDiet)) { deleteOrderClickListener.onDeleteOrderEventClicked(item.orderDietId) }
    }

    /** The day tabs of an à la carte diet: the selected one with a step to each side. */
    private fun LinearLayout.bindAlaCarteTabs(item: UiOrderInfo) {
        // Meal and addition tabs are merged and de-duplicated by equality through toSet, then
        // ordered by position, so a day holding both meals and additions appears once.
        val tabs = (item.alaCarteSelectedMeals.map { it.tabData } + item.alaCarteSelectedAdditions.map { it.tabData })
            .toSet().sortedBy { it.position }
        val tabsRow = horizontal()
        // The arrows only report the click; moving the selection is left to the callback's owner.
        tabsRow.button("<") { onAlaCarteTabLayoutLeftButtonClicked(item) }
        // A tab is marked selected only when it equals alaCarteSelectedTab.
        tabs.forEach { tab ->
            tabsRow.text(tab.date, clickable = true) { onAlaCarteTabSelected(item, tab) }.isSelected = tab == item.alaCarteSelectedTab
        }
        tabsRow.button(">") { onAlaCarteTabLayoutRightButtonClicked(item) }
    }

    // Shows at most one of three states, checked in order: an applied reference code, an applied
    // promo code with its discount, or the code entry field; if none applies, nothing is added.
    private fun LinearLayout.bindDiscountCode(item: UiDiscountCode) {
        val refCode = item.refCodeData?.refCode
        when {
            !refCode.isNullOrBlank() -> horizontal().apply {
                text(string(R.string.ordersummaryAppliedRefCode, refCode, percent(item.refCodeData.referenceDiscountPercent)), weight = 1f)
                button(string(R.string.ordersummaryRemove)) { clearPromoCode(true) }
            }
            // Needs both a code and a discount; a code without a discount falls through to the
            // entry field when that section is visible.
            item.promoCode.isNotEmpty() && item.discount != null -> horizontal().apply {
                // A percentage prints the raw number with "%", e.g. 10 gives "10%"; an amount goes
                // through formatCurrency.
                val discount = item.discount!!.let { if (item.discountType == DiscountType.PERCENTAGE) "$it%" else formatCurrency(it) }
                text(string(R.string.ordersummaryAppliedCode, item.promoCode, discount), weight = 1f)
                button(string(R.string.ordersummaryRemove)) { clearPromoCode(true) }
            }
            item.isPromoCodeSectionVisible -> horizontal().apply {
                // The field is refilled from item.promoCode on every bind, so text typed but not
                // applied is lost when the row is rebound.
                val input = EditText(context).apply {
                    hint = string(R.string.ordersummaryPromoCode)
                    setText(item.promoCode)
                }
                addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                button(string(R.string.ordersummaryApply)) {
                    // The entered text is trimmed before it is passed on, so an entry of only
                    // spaces arrives as an empty string.
                    addDiscountCodeClickListener.onAddDiscountCodeEventClicked(input.text.toString().trim())
                }
            }
        }
    }

    // Turns a fraction into a percent without trailing zeros, e.g. 0.5 gives "50" and 0.125 gives
    // "12.5", with null shown as "0"; stripTrailingZeros alone would turn 50 into 5E+1, which
    // toPlainString writes back as "50".
    private fun percent(fraction: Double?) = ((fraction ?: 0.0) * 100).toBigDecimal().stripTrailingZeros().toPlainString()

    private fun LinearLayout.bindAddress(item: UiSelectedDeliveryAddress) {
        horizontal().apply {
            // A non-blank formattedAddress is used as is. Otherwise the address is assembled, with
            // " / apartment" added only for a non-blank apartment number, e.g. "Main 5 / 2, 00-001
            // Town".
            text(item.formattedAddress?.takeIf { it.isNotBlank() }
                ?: "${item.street} ${item.buildingNumber}${item.apartmentNumber.takeIf { it.isNotBlank() }?.let { " / $it" }.orEmpty()}, ${item.postcode} ${item.city}",
                weight = 1f)
            // The address row passes its address id and null, and the pickup row passes null and
            // its pickup point id, so in each call one of the two arguments is null.
            button(string(R.string.ordersummaryChange)) { editDeliveryAddress(item.userAddressId, null) }
        }
        invoiceCheckBox(item.invoiceSelected)
    }

    private fun LinearLayout.bindPickupPoint(item: UiSelectedPickupPoint) {
        horizontal().apply {
            // listOfNotNull drops a missing name, address or city before the parts are joined with
            // commas.
            text(listOfNotNull(item.name, item.address, item.city).joinToString(", "), clickable = true, weight = 1f) {
                pickupPointNameClicked(item)
            }
            button(string(R.string.ordersummaryChange)) { editDeliveryAddress(null, item.pickupPointId) }
        }
        invoiceCheckBox(item.invoiceSelected)
    }

    private fun LinearLayout.invoiceCheckBox(checked: Boolean) {
        // The invoice check box is added only when the invoice form is available.
        if (invoiceFormAvailable) checkBox(string(R.string.ordersummaryInvoice), checked) { onInvoiceCheckboxClicked() }
    }

    /** A deposit the current kind of customer may leave out can be unchecked; others are fixed. */
    private fun LinearLayout.depositCheckBox(deposit: UiRefundableDeposit) {
        // With a session the existing-customer rule applies; without one, the new-customer rule.
        val mandatory = if (hasSession) deposit.mandatoryForExistingCustomers else deposit.mandatoryForNewCustomers
        // Only an OPTIONAL deposit that also has isOptionalDepositVisible is enabled; MANDATORY
        // and MANDATORY_CONDITIONALLY deposits are shown disabled in their current check state.
        val optional = mandatory == MandatoryDepositType.OPTIONAL && deposit.isOptionalDepositVisible
        // Toggling reports a copy with the new isSelected, leaving the item held by the list
        // unchanged.
        checkBox(
            string(R.string.ordersummaryDepositPrice, deposit.name, formatCurrency(deposit.price ?: BigDecimal.ZERO)),
            deposit.isSelected, optional
        ) { onDepositItemClicked(deposit.copy(isSelected = it)) }
    }

    private fun LinearLayout.string(id: Int, vararg args: Any) = context.getString(id, *args)

    // Adds a full-width, vertically centred child row to this layout and returns it so further
    // views go inside it.
    private fun LinearLayout.horizontal() = LinearLayout(context).also {
        it.gravity = android.view.Gravity.CENTER_VERTICAL
        addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    // Only clickable texts get the main-colour style and a click listener, so the default onClick
    // is never attached to plain text.
    private fun LinearLayout.text(text: String, clickable: Boolean = false, weight: Float = 0f, onClick: () -> Unit = {}) =
        TextView(context).also {
            it.text = text
            if (clickable) {
                styleProvider.styleTextViewWithMainColor(it)
                it.setOnClickListener { onClick() }
            }
            add(it, weight)
        }

    private fun LinearLayout.button(label: String, enabled: Boolean = true, onClick: () -> Unit) = Button(context).also {
        it.text = label
        it.isEnabled = enabled
        styleProvider.styleButtonColorState(it)
        it.setOnClickListener { onClick() }
        add(it, 0f)
    }

    private fun LinearLayout.checkBox(label: String, checked: Boolean, enabled: Boolean = true, onChange: (Boolean) -> Unit) =
        CheckBox(context).also {
            it.text = label
            it.isChecked = checked
            it.isEnabled = enabled
            styleProvider.styleCheckBox(it)
            // The listener is attached after isChecked is set, so building the row does not report
            // a change; only later toggles reach onChange.
            it.setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
            add(it, 0f)
        }

    // A positive weight sets zero width so the view shares the leftover space by weight; otherwise
    // the view wraps its content.
    private fun LinearLayout.add(view: View, weight: Float) = addView(
        view,
        if (weight > 0f) LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight)
        else LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    )

    private companion object {
        /**
         * Rows are the same item when kind and itemId match. Diets are always bound again: their
         * additions are changed in place, so an unchanged reference may hold new content.
         */
        val DIFF = object : DiffUtil.ItemCallback<UiOrderSummaryItem>() {
            // The cast to UiOrderInfo only runs after the classes were found equal, because &&
            // stops at the first false test.
            override fun areItemsTheSame(oldItem: UiOrderSummaryItem, newItem: UiOrderSummaryItem) =
                oldItem::class == newItem::class && oldItem.itemId == newItem.itemId &&
                    (oldItem !is UiOrderInfo || oldItem.orderDietId == (newItem as UiOrderInfo).orderDietId)

            // Non-diet rows are compared with equals, so their item types need value equality, as
            // data classes have, for a rebind to be skipped.
            override fun areContentsTheSame(oldItem: UiOrderSummaryItem, newItem: UiOrderSummaryItem) =
                oldItem !is UiOrderInfo && oldItem == newItem
        }
    }
}
