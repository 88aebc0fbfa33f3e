package pl.garrofen.feature.deliveryaddress.ui.zoneddetails.model

/** Asks whether an account with this login (e-mail) may still be created. */
data class CheckUserLoginRequest(val login: String)
