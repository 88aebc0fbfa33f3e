/*
 * The kinds of row a day's menu list can hold. MenuMealListAdapter picks a layout and a column
 * span from the kind.
 */
package pl.garrofen.feature.menu.ui.adapter

import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.menu.RecyclerItemsViewMode
import pl.garrofen.feature.menu.ui.model.UiMealCategory
import pl.garrofen.feature.menu.ui.model.UiMealDish
import pl.garrofen.feature.selectdeliverymeals.ui.adapter.SelectMealControls

/** A row of a day's menu list. */
sealed class MenuMealListItem {
    data class Controls(val controls: SelectMealControls) : MenuMealListItem()
    /**
     * fullWidth decides whether the header takes both grid columns or one.
     */
    data class Header(val mealCategory: UiMealCategory, val fullWidth: Boolean) : MenuMealListItem()
    /**
     * viewMode GRID puts the dish in one column, and any other mode in two.
     */
    data class Dish(val dish: UiMealDish, val viewMode: RecyclerItemsViewMode) : MenuMealListItem()
    /**
     * A spacer taking one column, shown as an empty text row; its id keeps separate spacers apart
     * when diffing.
     */
    data class Space(val id: Long) : MenuMealListItem()
    data object SaveButton : MenuMealListItem()
    data object AdditionsHeader : MenuMealListItem()
    data class AdditionEntry(val id: Long, val text: String) : MenuMealListItem()
    data object DeliveryHeader : MenuMealListItem()
    data class DeliveryOptions(
        val deliveryAddress: String,
        val deliveryMethod: DeliveryMethod,
        val buttonCancelActive: Boolean,
        val buttonChangeAddressActive: Boolean,
        val changeAddressButtonDisabled: Boolean,
        val showChangeDeliveryDay: Boolean,
        val showCancelDeliveryDay: Boolean,
    ) : MenuMealListItem()
}
