package pl.garrofen.base.network.repository.exception

import java.io.IOException

/**
 * A failed backend call. Mapped from the status of an error response (the server's message and
 * developer message kept), or wrapping the cause when the server gave no answer.
 */
sealed class ApiException(
    val code: String?,
    message: String?,
    val developerMessage: String?,
    cause: Throwable? = null
) : IOException(message, cause) {

    class NotFoundException(code: String, message: String?, developerMessage: String = "") :
        ApiException(code, message, developerMessage)

    class UnauthorizedException(code: String, message: String?, developerMessage: String) :
        ApiException(code, message, developerMessage)

    class EmailExistsException(code: String, message: String?, developerMessage: String) :
        ApiException(code, message, developerMessage)

    class InternalServerException(code: String, message: String?, developerMessage: String) :
        ApiException(code, message, developerMessage)

    class DefaultException(code: String, message: String?, developerMessage: String) :
        ApiException(code, message, developerMessage)

    class ServerNotReachableException(cause: Throwable) :
        ApiException(null, cause.message, null, cause)

    class UnknownErrorException(cause: Throwable) :
        ApiException(null, cause.message, null, cause)
}
