package pl.garrofen.feature.chooseadiet.ui.model

/** A diet in the "choose a diet" list. */
data class UiChoseADiet(
    val dietId: Long,
    val name: String,
    val description: String?,
)
