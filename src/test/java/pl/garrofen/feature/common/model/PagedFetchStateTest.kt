/*
 * Checks mergeWith, which combines the paged list's fetch state with a separate header FetchState
 * into one CombinedFetchState that carries the header value when there is one.
 */
package pl.garrofen.feature.common.model

import org.junit.Assert.assertEquals
import org.junit.Test

class PagedFetchStateTest {

    private val header = FetchState.Success("header")
    private val failure = IllegalStateException()

    @Test
    fun theFirstLoadEndsWhenListAndHeaderHaveEnded() {
        val list = PagedFetchState.InitialFetchSuccess(totalPages = 2)
        // A header still in progress keeps the first load in progress. A header error fails it
        // even though the list succeeded, and a list failure keeps the successful header's value.
        assertEquals(CombinedFetchState.InitialFetchInProgress(null), list.mergeWith(FetchState.Progress<String>()))
        assertEquals(CombinedFetchState.InitialFetchSuccess("header"), list.mergeWith(header))
        assertEquals(CombinedFetchState.InitialFetchFailed(failure, null), list.mergeWith(FetchState.Error<String>(failure)))
        assertEquals(CombinedFetchState.InitialFetchFailed(failure, "header"), PagedFetchState.InitialFetchFailed(failure).mergeWith(header))
    }

    @Test
    fun afterTheFirstLoadAHeaderFailureIsAnAdditionalError() {
        // After the first load, a header failure no longer fails the screen.
        assertEquals(
            CombinedFetchState.AdditionalFetchError(failure, null),
            PagedFetchState.AdditionalFetchSuccess.mergeWith(FetchState.Error<String>(failure))
        )
        assertEquals(CombinedFetchState.AdditionalFetchSuccess("header"), PagedFetchState.AdditionalFetchSuccess.mergeWith(header))
    }
}
