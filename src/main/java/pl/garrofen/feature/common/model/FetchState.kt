package pl.garrofen.feature.common.model

import pl.garrofen.base.ui.error.MessageException
import pl.garrofen.base.ui.string.RString

/** The state of one fetch: in progress, done with a result, or failed with a cause. */
sealed class FetchState<out T> {

    class Progress<out T> : FetchState<T>()

    data class Success<out T>(val result: T) : FetchState<T>()

    data class Error<out T>(val cause: Throwable) : FetchState<T>() {
        /** A failure already known by its message; ErrorHandler shows that message. */
        constructor(message: RString) : this(MessageException(message))
    }
}
