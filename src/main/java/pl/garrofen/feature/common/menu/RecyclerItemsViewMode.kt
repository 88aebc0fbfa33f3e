package pl.garrofen.feature.common.menu

/** How meal lists are laid out: one dish a row, or two columns. */
enum class RecyclerItemsViewMode {
    LIST,
    GRID,
}
