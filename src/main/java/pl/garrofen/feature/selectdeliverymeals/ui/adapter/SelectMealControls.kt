package pl.garrofen.feature.selectdeliverymeals.ui.adapter

import pl.garrofen.feature.common.menu.RecyclerItemsViewMode

/** State of the list/grid and expand-all controls above a meal list. */
data class SelectMealControls(
    val viewMode: RecyclerItemsViewMode,
    val expandAll: Boolean,
)
