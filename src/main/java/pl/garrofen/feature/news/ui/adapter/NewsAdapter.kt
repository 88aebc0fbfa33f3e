/*
 * Binds paged UiNews items into item_news rows, loads images with Glide and reports taps by news
 * id; DIFF tells the pager which rows are the same item and which changed.
 */
package pl.garrofen.feature.news.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import pl.garrofen.R
import pl.garrofen.databinding.ItemNewsBinding
import pl.garrofen.feature.news.ui.model.UiNews

/** News rows: image, title and date; a tap hands on the news id. */
class NewsAdapter(
    context: Context,
    private val onClick: (Long) -> Unit
) : PagedListAdapter<UiNews, NewsAdapter.ViewHolder>(DIFF) {

    /**
     * Created once from the constructor context and reused for every row.
     */
    private val inflater = LayoutInflater.from(context)

    class ViewHolder(val binding: ItemNewsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemNewsBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem may return null, in which case the row is left unbound.
        val news = getItem(position) ?: return
        with(holder.binding) {
            newsTitle.text = news.name
            newsDate.text = news.date
            // A null or failed image shows the news placeholder, which also covers the null that
            // NewsMapper gives for blank URLs.
            Glide.with(newsImage).load(news.image).centerCrop()
                .placeholder(R.drawable.placeholder_news_list)
                .error(R.drawable.placeholder_news_list)
                .into(newsImage)
            root.setOnClickListener { onClick(news.id) }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<UiNews>() {
            // Identity is the id, while content compares the whole data class.
            override fun areItemsTheSame(oldItem: UiNews, newItem: UiNews) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: UiNews, newItem: UiNews) = oldItem == newItem
        }
    }
}
