package pl.garrofen.base.ui.list

/** An item of a delegate-driven list, told apart by its id. */
interface BaseDelegateItem {
    val id: Long
}
