package pl.garrofen.feature.login.ui

/** The catalog knows no catering (of those this app serves) for the login or phone. */
class NoCateringsForUserException : Exception()
