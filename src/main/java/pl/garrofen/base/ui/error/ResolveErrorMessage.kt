package pl.garrofen.base.ui.error

import pl.garrofen.R
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.ui.string.RString
import pl.garrofen.base.ui.string.toRString

/** A failure that carries the message to show for it. */
class MessageException(val errorMessage: RString) : Exception()

/**
 * The message to show for this failure: the server's message for an answered call when it gave
 * one, otherwise a text chosen by the kind of failure.
 */
fun Throwable.resolveErrorMessage(): RString = when (this) {
    is MessageException -> errorMessage
    is ApiException.ServerNotReachableException -> RString.res(R.string.globalerrorsserverNotReachable)
    is ApiException.UnknownErrorException -> RString.res(R.string.globalerrorsunexpected)
    is ApiException -> message?.takeIf { it.isNotBlank() }?.toRString() ?: RString.res(
        when (this) {
            is ApiException.NotFoundException -> R.string.globalerrorsnotFound
            is ApiException.UnauthorizedException -> R.string.globalerrorssessionExpired
            is ApiException.EmailExistsException -> R.string.globalerrorsemailExists
            is ApiException.InternalServerException -> R.string.globalerrorsserverError
            else -> R.string.globalerrorsunexpected
        }
    )
    else -> RString.res(R.string.globalerrorsunexpected)
}
