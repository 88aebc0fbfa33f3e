/*
 * Shows consents as a RecyclerView with three row kinds: a logo, agreements and a confirm button.
 * The adapter only maps each ConsentItem to a view type and calls the matching factory, so holders
 * get their styling, preferences and callbacks from whoever builds those factories. Only agreement
 * rows are bound per position, and a checkbox change is reported as a copied item rather than
 * changing the list.
 */
package pl.garrofen.feature.consents.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.R
import pl.garrofen.base.ui.span.ClickableSpan
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.ItemConsentAgreementBinding
import pl.garrofen.databinding.ItemConsentConfirmButtonBinding
import pl.garrofen.databinding.ItemConsentLogoBinding
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.consents.ui.model.ConsentType
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.formatWithGroupSeparators

/** The consents list; each kind of row comes from its own view holder factory. */
class ConsentsListAdapter(
    private val logoFactory: (ViewGroup) -> ConsentLogoViewHolder,
    private val agreementFactory: (ViewGroup) -> ConsentAgreementViewHolder,
    private val confirmFactory: (ViewGroup) -> ConsentConfirmButtonViewHolder,
) : ListAdapter<ConsentItem, RecyclerView.ViewHolder>(DIFF) {

    /**
     * The when is exhaustive over the sealed ConsentItem, so a new row type fails to compile until
     * it gets a view type here.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is ConsentItem.Logo -> LOGO
        is ConsentItem.UiAgreement -> AGREEMENT
        is ConsentItem.ConfirmButton -> CONFIRM
    }

    /**
     * Any unknown type falls to the confirm button factory; getItemViewType only produces the
     * three constants below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        LOGO -> logoFactory(parent)
        AGREEMENT -> agreementFactory(parent)
        else -> confirmFactory(parent)
    }

    /**
     * Logo and confirm rows need no data; the type check guards against a holder and an item of
     * different kinds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is ConsentAgreementViewHolder && item is ConsentItem.UiAgreement) holder.bind(item)
    }

    private companion object {
        const val LOGO = 0
        const val AGREEMENT = 1
        const val CONFIRM = 2

        val DIFF = object : DiffUtil.ItemCallback<ConsentItem>() {
            // Agreements match by id, so a changed selection or error updates the row in place;
            // the logo and button singletons match only themselves.
            override fun areItemsTheSame(oldItem: ConsentItem, newItem: ConsentItem) =
                if (oldItem is ConsentItem.UiAgreement && newItem is ConsentItem.UiAgreement) oldItem.id == newItem.id
                else oldItem === newItem

            override fun areContentsTheSame(oldItem: ConsentItem, newItem: ConsentItem) = oldItem == newItem
        }
    }
}

class ConsentLogoViewHolder(binding: ItemConsentLogoBinding) : RecyclerView.ViewHolder(binding.root)

/**
 * An agreement: its text (links in it open through onUrlClicked), the points a marketing agreement
 * earns in the loyalty program, and its error.
 */
class ConsentAgreementViewHolder(
    private val binding: ItemConsentAgreementBinding,
    private val styleProvider: StyleProvider,
    private val context: Context,
    private val appPreferences: AppPreferences,
    private val onChecked: (ConsentItem.UiAgreement) -> Unit,
    private val onLoyaltyRegulationsClicked: () -> Unit,
    private val onUrlClicked: (String) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: ConsentItem.UiAgreement) = with(binding) {
        styleProvider.styleCheckBox(agreementCheckBox)
        // The listener is cleared before isChecked is set, so restoring a recycled row's state
        // does not report a change for the new item.
        agreementCheckBox.setOnCheckedChangeListener(null)
        agreementCheckBox.text = linkedText(item.name + if (item.required) "*" else "")
        agreementCheckBox.movementMethod = LinkMovementMethod.getInstance()
        agreementCheckBox.isChecked = item.isSelected == true
        // The callback receives a copy with the new state; the adapter never changes the bound
        // item, so the row changes only when the caller submits a new list.
        agreementCheckBox.setOnCheckedChangeListener { _, checked -> onChecked(item.copy(isSelected = checked)) }
        val loyaltyProgram = appPreferences.companyStorage.loyaltyProgram
        val points = loyaltyProgram.marketingAgreementPoints
        // Points show only for a marketing agreement while the loyalty program is on and grants
        // more than zero, so 0 points hides the line.
        agreementPoints.isVisible = item.agreementType == ConsentType.MARKETING_AGREEMENT &&
            loyaltyProgram.isLoyaltyProgramEnabled && points > 0
        // The text is built even when hidden: the formatted points, a space, then a clickable
        // phrase that opens the loyalty regulations.
        agreementPoints.text = SpannableStringBuilder(
            context.getString(R.string.loyaltyProgramplusPointsAbbreviation, points.formatWithGroupSeparators(appPreferences))
        ).append(" ").append(
            context.getString(R.string.loyaltyPrograminLoyaltyProgram), ClickableSpan(true) { onLoyaltyRegulationsClicked() },
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        agreementPoints.movementMethod = LinkMovementMethod.getInstance()
        agreementError.isVisible = item.error != null
        agreementError.text = item.error?.get(context)
    }

    /** The agreement's HTML with every link sent to onUrlClicked. */
    private fun linkedText(html: String) = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)).apply {
        // Each URLSpan is replaced by a ClickableSpan over the same range with the same flags, so
        // a tap goes to onUrlClicked instead of URLSpan's default of opening the link itself.
        getSpans(0, length, URLSpan::class.java).forEach { span ->
            setSpan(ClickableSpan(true) { onUrlClicked(span.url) }, getSpanStart(span), getSpanEnd(span), getSpanFlags(span))
            removeSpan(span)
        }
    }
}

class ConsentConfirmButtonViewHolder(
    binding: ItemConsentConfirmButtonBinding,
    styleProvider: StyleProvider,
    context: Context,
    onClick: () -> Unit,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Styling and the click listener are set once here, because onBindViewHolder never binds this
     * holder.
     */
    init {
        styleProvider.styleButtonColorState(binding.root)
        binding.root.setOnClickListener { onClick() }
    }
}
