package pl.garrofen.feature.selectdeliverymeals.ui.model

/** Dishes already chosen for a diet, handed back to the meal choice. */
data class DishSelection(val dishSelectionEntries: List<DishSelectionEntry>)

data class DishSelectionEntry(
    val mealId: Long,
    val mealDishId: Long,
    val quantity: Int,
    val dayOfWeek: String,
    val mealIndex: Int,
)
