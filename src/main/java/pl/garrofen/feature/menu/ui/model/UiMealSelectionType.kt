package pl.garrofen.feature.menu.ui.model

/**
 * How dishes of a meal are chosen: one per slot with a switch, one per slot through a picker
 * (only the chosen dish shown), or portions counted across the slots of one meal.
 */
enum class UiMealSelectionType {
    SINGLE_SELECT,
    PICK_A_DISH,
    MULTI_SELECT,
}
