package pl.garrofen.feature.chooseadditions.ui.model

/**
 * How an addition is priced: DIET per delivery day, DIET_MULTIPLE per day times the count,
 * CUSTOM_SCHEDULE and ORDER by the count alone.
 */
enum class AdditionType { DIET, DIET_MULTIPLE, CUSTOM_SCHEDULE, ORDER }
