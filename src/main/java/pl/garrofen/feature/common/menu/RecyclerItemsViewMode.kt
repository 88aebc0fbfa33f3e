package pl.garrofen.feature.common.menu

/** How meal lists are laid out. */
enum class RecyclerItemsViewMode { LIST, GRID }
