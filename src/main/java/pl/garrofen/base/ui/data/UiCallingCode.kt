package pl.garrofen.base.ui.data

/** A telephone country calling code, e.g. "+48". */
data class UiCallingCode(
    val countryCallingCode: String,
)
