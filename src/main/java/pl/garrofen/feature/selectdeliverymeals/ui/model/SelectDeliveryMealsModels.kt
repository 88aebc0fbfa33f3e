package pl.garrofen.feature.selectdeliverymeals.ui.model

/** Whether meal choice is shown per calendar day or per delivery. */
enum class DeliveryDayDisplayMode { DAY, DELIVERY }

/** Dishes already chosen for a diet, handed back to the meal choice. */
data class DishSelection(val dishSelectionEntries: List<DishSelectionEntry>)

data class DishSelectionEntry(
    val mealId: Long,
    val mealDishId: Long,
    val quantity: Int,
    val dayOfWeek: String,
    val mealIndex: Int,
)
