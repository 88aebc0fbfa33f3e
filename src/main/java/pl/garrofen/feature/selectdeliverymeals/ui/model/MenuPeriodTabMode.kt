package pl.garrofen.feature.selectdeliverymeals.ui.model

/** Whether the menu shows a tab per period or a single list. */
enum class MenuPeriodTabMode {
    TABS,
    SINGLE,
}
