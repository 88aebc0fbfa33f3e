package pl.garrofen.base.network.repository.exception

/** The body of a backend error response. */
data class ErrorResponse(
    val message: String?,
    val developerMessage: String?
)
