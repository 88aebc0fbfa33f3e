/*
 * Binds the rows of one day's menu to five layouts in a two-column grid and sends every click to
 * MenuPagerViewModel. The adapter never changes a row itself: each change comes back as a new
 * list, and DiffUtil compares it with the shown one. spanSize is read by the fragment's
 * GridLayoutManager. For example, a GRID dish takes 1 of 2 columns, so two dishes share a line,
 * while a LIST dish, a full-width header or any control row takes both.
 */
package pl.garrofen.feature.menu.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.garrofen.R
import pl.garrofen.databinding.ItemMenuButtonBinding
import pl.garrofen.databinding.ItemMenuControlsBinding
import pl.garrofen.databinding.ItemMenuDeliveryOptionsBinding
import pl.garrofen.databinding.ItemMenuDishBinding
import pl.garrofen.databinding.ItemMenuTextBinding
import pl.garrofen.feature.common.menu.RecyclerItemsViewMode
import pl.garrofen.feature.menu.ui.model.UiMealSelectionType
import pl.garrofen.feature.menu.ui.pager.MenuPagerViewModel

/** The rows of a day's menu; every action goes to the page's view model. */
class MenuMealListAdapter(private val viewModel: MenuPagerViewModel) :
    ListAdapter<MenuMealListItem, MenuMealListAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * The binding is kept untyped. onBindViewHolder casts it by item kind, which works only
     * because getItemViewType and onCreateViewHolder map each kind to the same binding class; the
     * three must change together.
     */
    class ViewHolder(val binding: Any, root: android.view.View) : RecyclerView.ViewHolder(root)

    /** How many of the grid's two columns a row takes. */
    fun spanSize(position: Int): Int = when (val item = getItem(position)) {
        is MenuMealListItem.Dish -> if (item.viewMode == RecyclerItemsViewMode.GRID) 1 else 2
        is MenuMealListItem.Header -> if (item.fullWidth) 2 else 1
        is MenuMealListItem.Space -> 1
        else -> 2
    }

    /**
     * Header, Space, AdditionEntry, AdditionsHeader and DeliveryHeader all fall to the TEXT
     * layout.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is MenuMealListItem.Controls -> CONTROLS
        is MenuMealListItem.Dish -> DISH
        is MenuMealListItem.SaveButton -> SAVE
        is MenuMealListItem.DeliveryOptions -> DELIVERY
        else -> TEXT
    }

    /**
     * The inflate call with attachToParent false lets RecyclerView attach the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            CONTROLS -> ItemMenuControlsBinding.inflate(inflater, parent, false).let { ViewHolder(it, it.root) }
            DISH -> ItemMenuDishBinding.inflate(inflater, parent, false).let { ViewHolder(it, it.root) }
            SAVE -> ItemMenuButtonBinding.inflate(inflater, parent, false).let { ViewHolder(it, it.root) }
            DELIVERY -> ItemMenuDeliveryOptionsBinding.inflate(inflater, parent, false).let { ViewHolder(it, it.root) }
            else -> ItemMenuTextBinding.inflate(inflater, parent, false).let { ViewHolder(it, it.root) }
        }
    }

    /**
     * Listeners are set again on every bind and capture the dish as bound. A changed dish is not
     * equal to the old one, so it is rebound and its listeners then act on the new state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        when (val item = getItem(position)) {
            is MenuMealListItem.Controls -> with(holder.binding as ItemMenuControlsBinding) {
                listViewButton.setOnClickListener { viewModel.onListViewClicked() }
                gridViewButton.setOnClickListener { viewModel.onGridViewClicked() }
                expandAllButton.setOnClickListener { viewModel.onExpandCollapseClicked() }
            }
            is MenuMealListItem.Dish -> with(holder.binding as ItemMenuDishBinding) {
                val dish = item.dish
                // The checkbox appears only for single-select dishes whose slot allows a switch,
                // which the mapper grants only with more than one dish.
                selectCheckBox.isVisible = dish.selectionType == UiMealSelectionType.SINGLE_SELECT && dish.isCheckboxVisible
                selectCheckBox.isChecked = dish.selected
                selectCheckBox.isEnabled = dish.canBeChanged
                // A single-select dish is chosen, never unchosen: the box follows the state.
                selectCheckBox.setOnClickListener {
                    // The click has already flipped the box, so it is reset to the bound state.
                    // The box then changes only when the view model publishes a new list.
                    selectCheckBox.isChecked = dish.selected
                    if (!dish.selected) viewModel.onDishSelected(dish)
                }
                dishName.text = dish.dish.name
                dishName.setOnClickListener { viewModel.showMealDetails(dish) }
                // A blank or null description stays hidden even when expanded.
                dishDescription.isVisible = dish.expanded && !dish.dish.description.isNullOrBlank()
                dishDescription.text = dish.dish.description
                dishRating.isVisible = dish.reviewed
                dishRating.text = context.getString(R.string.menuRating, dish.rating)
                counter.isVisible = dish.selectionType == UiMealSelectionType.MULTI_SELECT
                selectionCount.text = dish.selectionCount.toString()
                // Minus is disabled at zero, so the counter cannot be pushed below 0 from here;
                // plus depends only on the slot being editable.
                decrementButton.isEnabled = dish.canBeChanged && dish.selectionCount > 0
                incrementButton.isEnabled = dish.canBeChanged
                decrementButton.setOnClickListener { viewModel.onItemDecremented(dish) }
                incrementButton.setOnClickListener { viewModel.onItemIncremented(dish) }
                expandButton.setText(if (dish.expanded) R.string.menuCollapse else R.string.menuExpand)
                expandButton.setOnClickListener { viewModel.onItemExpanded(dish, !dish.expanded) }
                // The exchange button shows only for pick-a-dish meals that can still change and
                // offer more than one dish.
                exchangeButton.isVisible =
                    dish.selectionType == UiMealSelectionType.PICK_A_DISH && dish.canBeChanged && !dish.singleDish
                exchangeButton.setOnClickListener { viewModel.onItemExchangeClicked(dish) }
                // Rating is offered once, for the selected dish of a reviewable day that has not
                // been reviewed yet.
                rateButton.isVisible = dish.reviewable && dish.selected && !dish.reviewed
                rateButton.setOnClickListener { viewModel.onRateClicked(dish) }
            }
            is MenuMealListItem.SaveButton -> with((holder.binding as ItemMenuButtonBinding).root) {
                // The button layout's root is the button itself.
                setText(R.string.menuSave)
                setOnClickListener { viewModel.onSaveButtonClicked() }
            }
            is MenuMealListItem.DeliveryOptions -> with(holder.binding as ItemMenuDeliveryOptionsBinding) {
                deliveryAddress.text = item.deliveryAddress
                // Shown by one flag and enabled by another, so the button can appear greyed out.
                changeAddressButton.isVisible = item.buttonChangeAddressActive
                changeAddressButton.isEnabled = !item.changeAddressButtonDisabled
                changeAddressButton.setOnClickListener { viewModel.onChangeDeliveryAddressClicked() }
                // Shown if either day action applies, enabled by buttonCancelActive; the click
                // always calls onCancelDeliveryClicked.
                deliveryDayButton.isVisible = item.showChangeDeliveryDay || item.showCancelDeliveryDay
                deliveryDayButton.isEnabled = item.buttonCancelActive
                deliveryDayButton.setOnClickListener { viewModel.onCancelDeliveryClicked() }
            }
            else -> (holder.binding as ItemMenuTextBinding).root.text = when (item) {
                is MenuMealListItem.Header -> item.mealCategory.name
                is MenuMealListItem.AdditionEntry -> item.text
                is MenuMealListItem.AdditionsHeader -> context.getString(R.string.menuAdditions)
                is MenuMealListItem.DeliveryHeader -> context.getString(R.string.menuDelivery)
                else -> ""
            }
        }
    }

    private companion object {
        /**
         * View type ids; they only need to differ from one another.
         */
        const val CONTROLS = 0
        const val DISH = 1
        const val SAVE = 2
        const val DELIVERY = 3
        const val TEXT = 4

        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MenuMealListItem>() {
            // Dishes are matched by dish id and slot id, since one dish can stand in several
            // slots. Headers are matched by category id, Space and AdditionEntry by their whole
            // value, and any other pair counts as the same row when both are the same class.
            override fun areItemsTheSame(oldItem: MenuMealListItem, newItem: MenuMealListItem) = when {
                oldItem is MenuMealListItem.Dish && newItem is MenuMealListItem.Dish ->
                    oldItem.dish.id == newItem.dish.id && oldItem.dish.orderDayMealId == newItem.dish.orderDayMealId
                oldItem is MenuMealListItem.Header && newItem is MenuMealListItem.Header -> oldItem.mealCategory.id == newItem.mealCategory.id
                oldItem is MenuMealListItem.Space || oldItem is MenuMealListItem.AdditionEntry -> oldItem == newItem
                else -> oldItem::class == newItem::class
            }

            // Contents compare by data-class equality, so any changed field, such as expanded or
            // selected, triggers a rebind.
            override fun areContentsTheSame(oldItem: MenuMealListItem, newItem: MenuMealListItem) = oldItem == newItem
        }
    }
}
