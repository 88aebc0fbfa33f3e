package pl.garrofen.feature.chooseadditions.ui.model

/** What the addition details screen is opened for. */
enum class ChooseAdditionsDetailsScreenType {
    EDIT,
}
