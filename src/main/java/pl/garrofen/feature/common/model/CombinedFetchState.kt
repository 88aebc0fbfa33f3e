package pl.garrofen.feature.common.model

/** A paged list state merged with a single fetch (see PagedFetchState.mergeWith). */
sealed class CombinedFetchState<out T> {

    /** The single fetch's result, null until it has one. */
    abstract val nullableResult: T?

    data class InitialFetchInProgress<out T>(override val nullableResult: T?) : CombinedFetchState<T>()

    data class InitialFetchSuccess<out T>(override val nullableResult: T?) : CombinedFetchState<T>()

    data class InitialFetchFailed<out T>(val cause: Throwable, override val nullableResult: T?) :
        CombinedFetchState<T>()

    data class AdditionalFetchInProgress<out T>(override val nullableResult: T?) : CombinedFetchState<T>()

    data class AdditionalFetchSuccess<out T>(override val nullableResult: T?) : CombinedFetchState<T>()

    data class AdditionalFetchError<out T>(val cause: Throwable, override val nullableResult: T?) :
        CombinedFetchState<T>()
}
