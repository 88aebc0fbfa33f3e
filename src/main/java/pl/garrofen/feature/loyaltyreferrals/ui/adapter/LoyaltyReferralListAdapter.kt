/*
 * Binds paged referrals to rows showing the name, the formatted date and the points formatted with
 * group separators. DiffUtil matches rows by id and rebinds them when any field differs.
 */
package pl.garrofen.feature.loyaltyreferrals.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.databinding.ItemLoyaltyReferralBinding
import pl.garrofen.feature.common.loyalty.LoyaltyViewsUtils
import pl.garrofen.feature.loyaltyreferrals.network.model.UiReferral
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.formatWithGroupSeparators

/** Referral rows: name, sign-up date and the points earned. */
class LoyaltyReferralListAdapter(
    private val appPreferences: AppPreferences,
    private val viewsUtils: LoyaltyViewsUtils,
) : PagedListAdapter<UiReferral, LoyaltyReferralListAdapter.ReferralViewHolder>(DIFF_CALLBACK) {

    /**
     * Inflated without attaching, since the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ReferralViewHolder(ItemLoyaltyReferralBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ReferralViewHolder, position: Int) {
        // A null item leaves the row as it is.
        val item = getItem(position) ?: return
        holder.binding.apply {
            name.text = item.name
            date.text = item.registrationDateAsString
            // The points are formatted with group separators according to the app preferences,
            // then shown through viewsUtils in the points view.
            viewsUtils.showPoints(points, item.points.formatWithGroupSeparators(appPreferences))
        }
    }

    /**
     * Holds the binding so onBindViewHolder can reach the row's views.
     */
    class ReferralViewHolder(val binding: ItemLoyaltyReferralBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UiReferral>() {
            // Two rows are the same referral when their ids match.
            override fun areItemsTheSame(oldItem: UiReferral, newItem: UiReferral) = oldItem.id == newItem.id
            // Data class equality compares all four fields, so any change rebinds the row.
            override fun areContentsTheSame(oldItem: UiReferral, newItem: UiReferral) = oldItem == newItem
        }
    }
}
