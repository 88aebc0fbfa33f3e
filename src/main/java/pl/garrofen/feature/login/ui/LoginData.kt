package pl.garrofen.feature.login.ui

/** What a login attempt sends; [endpointUrl] is the chosen catering's endpoint. */
data class LoginData(
    val login: String,
    val password: String,
    val deviceId: String,
    val endpointUrl: String?
)
