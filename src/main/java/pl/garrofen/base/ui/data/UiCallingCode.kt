package pl.garrofen.base.ui.data

/** A telephone country calling code, e.g. "+48", and its country (ISO 3166 code, e.g. "PL"). */
data class UiCallingCode(
    val countryCallingCode: String,
    val countryCode: String = "",
)
