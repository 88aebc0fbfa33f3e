/*
 * Binds paged rewards to rows showing the name and the formatted points cost. A tap on a row
 * passes that row's reward to the callback, and DiffUtil matches rows by id.
 */
package pl.garrofen.feature.loyaltyrewards.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.databinding.ItemLoyaltyRewardBinding
import pl.garrofen.feature.common.loyalty.LoyaltyViewsUtils
import pl.garrofen.feature.loyaltyrewards.network.model.UiLoyaltyReward
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.formatWithGroupSeparators

/** Reward rows: name and points cost; a tap hands the reward to [onRewardItemClick]. */
class LoyaltyRewardListAdapter(
    private val appPreferences: AppPreferences,
    private val viewsUtils: LoyaltyViewsUtils,
    private val onRewardItemClick: (UiLoyaltyReward) -> Unit,
) : PagedListAdapter<UiLoyaltyReward, LoyaltyRewardListAdapter.RewardViewHolder>(DIFF_CALLBACK) {

    /**
     * Inflated without attaching to the parent, as RecyclerView requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RewardViewHolder(ItemLoyaltyRewardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        // A null item leaves the row untouched.
        val item = getItem(position) ?: return
        holder.binding.apply {
            name.text = item.name
            // Points are formatted with group separators according to the preferences, then handed
            // to viewsUtils with the points view.
            viewsUtils.showPoints(points, item.points.formatWithGroupSeparators(appPreferences))
            // Set on every bind, so a recycled row reports the reward it shows now.
            root.setOnClickListener { onRewardItemClick(item) }
        }
    }

    /**
     * Keeps the binding so binds can reach the row's views.
     */
    class RewardViewHolder(val binding: ItemLoyaltyRewardBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UiLoyaltyReward>() {
            // Rows match by reward id.
            override fun areItemsTheSame(oldItem: UiLoyaltyReward, newItem: UiLoyaltyReward) = oldItem.id == newItem.id
            // Equality covers id, name, description and points, so a change in any of them
            // rebinds.
            override fun areContentsTheSame(oldItem: UiLoyaltyReward, newItem: UiLoyaltyReward) = oldItem == newItem
        }
    }
}
