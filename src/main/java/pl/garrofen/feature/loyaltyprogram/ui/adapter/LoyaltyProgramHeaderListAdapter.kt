/*
 * Shows the loyalty program header card with the point balance, an optional currency value and
 * exchange rate, and buttons for rewards, referrals and regulations. Each bind rebuilds the texts
 * from the header item, toggles optional parts by its flags, wires the buttons to the constructor
 * callbacks and reapplies styling. The diff callback compares headers by id and then by equality.
 */
package pl.garrofen.feature.loyaltyprogram.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import pl.garrofen.R
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.ItemLoyaltyProgramHeaderBinding
import pl.garrofen.feature.common.loyalty.LoyaltyPointsMathConst
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyProgramHeader
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.formatCurrency
import pl.garrofen.utils.formatWithGroupSeparators
import pl.garrofen.utils.getString

class LoyaltyProgramHeaderListAdapter(
        private val styleProvider: StyleProvider,
        private val appPreferences: AppPreferences,
        private val onRewardsClicked: () -> Unit,
        private val onReferralsClicked: () -> Unit,
        private val onRegulationsClicked: () -> Unit,
) : ListAdapter<UiLoyaltyProgramHeader, LoyaltyProgramHeaderListAdapter.LoyaltyProgramViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoyaltyProgramViewHolder {
        val binding = ItemLoyaltyProgramHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LoyaltyProgramViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LoyaltyProgramViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.binding.apply {
            // When paying by points is enabled, the balance is also shown as money. For example,
            // 1250 points at an exchange rate of 100 divide to 12.50, rounded to two places with
            // the shared loyalty rounding mode.
            points.pointsAndAmount.text = if (item.isPayByPointsEnabled) {
                // A zero rate would make BigDecimal.divide throw, so the amount falls back to zero
                // instead.
                val amountText = if (item.payByPointsExchangeRate != 0) {
                    item.points.toBigDecimal().divide(
                            item.payByPointsExchangeRate.toBigDecimal(),
                            2,
                            LoyaltyPointsMathConst.ROUNDING_MODE
                    ).formatCurrency(appPreferences)
                } else {
                    BigDecimal.ZERO.formatCurrency(appPreferences)
                }
                // This reuses the exchange-rate string to pair the grouped point count with its
                // money value.
                root.getString(R.string.loyaltyProgrampointsExchangeRate, item.points.formatWithGroupSeparators(appPreferences), amountText)
            } else {
                root.getString(R.string.loyaltyProgrampointsAbbreviation, item.points.formatWithGroupSeparators(appPreferences))
            }
            // This text is built on every bind, even when the branch below hides it. It reads as
            // "rate points equals EXCHANGE_RATE_AMOUNT in currency".
            points.pointsExchangeRate.text =
                root.getString(
                    R.string.loyaltyProgrampointsExchangeRate,
                    item.payByPointsExchangeRate.formatWithGroupSeparators(appPreferences),
                    EXCHANGE_RATE_AMOUNT.formatCurrency(appPreferences, false),
                )
            points.pointsExchangeRate.visibility = if (item.isPayByPointsEnabled) View.VISIBLE else View.GONE
            buttons.rewards.visibility = if (item.isRewardsButtonVisible) View.VISIBLE else View.GONE
            buttons.referrals.visibility = if (item.isReferralsButtonVisible) View.VISIBLE else View.GONE
            // The listeners are reassigned on every bind, so recycled holders always call this
            // adapter's callbacks.
            buttons.rewards.setOnClickListener { onRewardsClicked.invoke() }
            buttons.referrals.setOnClickListener { onReferralsClicked.invoke() }
            buttons.regulations.setOnClickListener { onRegulationsClicked.invoke() }
            // Styling runs last, after the texts are set. It also runs on every bind rather than
            // once in onCreateViewHolder.
            styleViews(this)
        }
    }

    private fun styleViews(binding: ItemLoyaltyProgramHeaderBinding) {
        styleProvider.styleTextViewWithMainColor(binding.points.pointsAndAmount)
        styleProvider.styleCardRowButton(binding.buttons.rewards)
        styleProvider.styleCardRowButton(binding.buttons.referrals)
        styleProvider.styleCardRowButton(binding.buttons.regulations)
    }

    class LoyaltyProgramViewHolder(val binding: ItemLoyaltyProgramHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * This is the currency amount that the exchange rate is quoted against, so a rate of 100
         * shows as 100 points for 1 unit.
         */
        private const val EXCHANGE_RATE_AMOUNT = 1

        /**
         * Headers match by id, and a header is rebound only when equals reports a content
         * difference.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UiLoyaltyProgramHeader>() {
            override fun areItemsTheSame(oldItem: UiLoyaltyProgramHeader, newItem: UiLoyaltyProgramHeader): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: UiLoyaltyProgramHeader, newItem: UiLoyaltyProgramHeader): Boolean {
                return oldItem == newItem
            }
        }
    }
}
