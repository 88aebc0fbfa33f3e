/*
 * Binds a list of UiUserCatering to rows showing each catering's name, diffing every submitted
 * list with DIFF. Each row's click listener calls onClick with the item bound to that row at that
 * moment.
 */
package pl.garrofen.feature.resetpassword.ui.screens.selectcatering.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.databinding.ItemUserCateringBinding
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering

/** The user's caterings by name; a tap hands the catering to [onClick]. */
class UserCateringAdapter(
    private val onClick: (UiUserCatering) -> Unit
) : ListAdapter<UiUserCatering, UserCateringAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemUserCateringBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemUserCateringBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val catering = getItem(position)
        holder.binding.cateringName.text = catering.name
        /**
         * Set again on every bind, so a recycled holder reports the catering it now shows.
         */
        holder.binding.root.setOnClickListener { onClick(catering) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<UiUserCatering>() {
            // A row is the same item only when both tenantId and userId match; the same userId
            // under another tenant is a different row.
            override fun areItemsTheSame(old: UiUserCatering, new: UiUserCatering) =
                old.tenantId == new.tenantId && old.userId == new.userId
            override fun areContentsTheSame(old: UiUserCatering, new: UiUserCatering) = old == new
        }
    }
}
