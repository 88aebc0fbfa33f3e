package pl.garrofen.base.ui.data

/** A diet of the user's panel that is running; its delivery days as "yyyy-MM-dd". */
data class ActiveDiet(
    val daysAsStrings: List<String>?,
)
