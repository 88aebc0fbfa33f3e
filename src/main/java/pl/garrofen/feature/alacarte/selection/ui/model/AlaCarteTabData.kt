package pl.garrofen.feature.alacarte.selection.ui.model

/** One day tab of an à la carte order: its date (yyyy-MM-dd) and place among the tabs. */
data class AlaCarteTabData(val date: String, val position: Int) : java.io.Serializable
