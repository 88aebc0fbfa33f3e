/*
 * Shows a paged list of loyalty point activities, one row per item, filling each row with its
 * type, optional details, date and a signed, grouped point count. Positive points use the plus
 * string, while zero and negative points use the minus string. The row colour depends on whether
 * the item is confirmed and on its sign. The diff callback lets paging updates animate only the
 * rows that changed.
 */
package pl.garrofen.feature.loyaltyprogram.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.databinding.ItemLoyaltyPointActivityBinding
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyActivity
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.formatWithGroupSeparators

class LoyaltyActivityListAdapter @Inject constructor(
    private val appPreferences: AppPreferences,
) : PagedListAdapter<UiLoyaltyActivity, LoyaltyActivityListAdapter.PointActivityViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointActivityViewHolder {
        val binding = ItemLoyaltyPointActivityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PointActivityViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PointActivityViewHolder, position: Int) {
        // For a placeholder that is not yet loaded, getItem returns null, and the row keeps
        // whatever it showed before.
        val item = getItem(position) ?: return
        holder.binding.apply {
            name.setText(item.type.textRes)
            // The visibility is set in both branches because recycled holders may come from a row
            // whose details were hidden or shown.
            if (item.details != null) {
                activityDetails.visibility = View.VISIBLE
                activityDetails.setText(item.details)
            } else {
                activityDetails.visibility = View.GONE
            }
            date.setText(item.activityDateAsString)
            points.setText(getPointsText(root.context, item.points))
            points.setTextColor(getPointsColor(root.context, item))
        }
    }

    /**
     * Only the prefix string differs between the branches. The number is always the absolute
     * value, so -1500 is formatted as 1500 under the minus string.
     */
    private fun getPointsText(context: Context, points: Int): String {
        return if (isPointAddition(points)) {
            context.getString(R.string.loyaltyProgramplusPointsAbbreviation, getFormattedPoints(points))
        } else {
            context.getString(R.string.loyaltyProgramminusPointsAbbreviation, getFormattedPoints(points))
        }
    }

    private fun getFormattedPoints(points: Int): String {
        return Math.abs(points).formatWithGroupSeparators(appPreferences)
    }

    /**
     * Unconfirmed activity is greyed out whatever its sign. Confirmed activity is coloured as
     * added or removed.
     */
    private fun getPointsColor(context: Context, item: UiLoyaltyActivity): Int {
        val colorRes = if (item.isConfirmed) {
            if (isPointAddition(item.points)) {
                R.color.loyalty_points_added
            } else {
                R.color.loyalty_points_removed
            }
        } else {
            R.color.disabledViewBackgroundColor
        }
        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * Zero counts as a removal here, so zero points get the minus text and the removed colour.
     */
    private fun isPointAddition(points: Int): Boolean = points > 0

    class PointActivityViewHolder(val binding: ItemLoyaltyPointActivityBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * Rows match by id, and a row is rebound only when equals reports a content difference.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UiLoyaltyActivity>() {
            override fun areItemsTheSame(oldItem: UiLoyaltyActivity, newItem: UiLoyaltyActivity): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: UiLoyaltyActivity, newItem: UiLoyaltyActivity): Boolean {
                return oldItem == newItem
            }
        }
    }
}
