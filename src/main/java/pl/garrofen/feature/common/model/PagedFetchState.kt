package pl.garrofen.feature.common.model

/** The state of a paged list: its first page, then each further page. */
sealed class PagedFetchState {

    object InitialFetchInProgress : PagedFetchState()

    data class InitialFetchSuccess(val totalPages: Int) : PagedFetchState()

    data class InitialFetchFailed(val cause: Throwable) : PagedFetchState()

    object AdditionalFetchInProgress : PagedFetchState()

    object AdditionalFetchSuccess : PagedFetchState()

    data class AdditionalFetchError(val cause: Throwable) : PagedFetchState()

    /**
     * Joins this list state with the state of a single fetch shown with the list (e.g. a header).
     * The first load counts as done only when both are done, and fails when either fails; a
     * failing single fetch after the first load is reported as an additional error. The single
     * fetch's result is carried while it has one.
     */
    fun <T> mergeWith(fetchState: FetchState<T>): CombinedFetchState<T> {
        val result = (fetchState as? FetchState.Success)?.result
        val error = (fetchState as? FetchState.Error)?.cause
        return when (this) {
            InitialFetchInProgress -> CombinedFetchState.InitialFetchInProgress(result)
            is InitialFetchFailed -> CombinedFetchState.InitialFetchFailed(cause, result)
            is InitialFetchSuccess -> when {
                error != null -> CombinedFetchState.InitialFetchFailed(error, null)
                result == null -> CombinedFetchState.InitialFetchInProgress(null)
                else -> CombinedFetchState.InitialFetchSuccess(result)
            }
            AdditionalFetchInProgress -> CombinedFetchState.AdditionalFetchInProgress(result)
            is AdditionalFetchError -> CombinedFetchState.AdditionalFetchError(cause, result)
            AdditionalFetchSuccess -> when {
                error != null -> CombinedFetchState.AdditionalFetchError(error, null)
                result == null -> CombinedFetchState.AdditionalFetchInProgress(null)
                else -> CombinedFetchState.AdditionalFetchSuccess(result)
            }
        }
    }
}
