package pl.garrofen.feature.common.model

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

/** A paged list with its fetch state; onRetry loads it again. */
class PagedResponse<T>(
    val data: LiveData<PagedList<T>>,
    val fetchState: LiveData<PagedFetchState>,
    private val onRetry: () -> Unit
) {
    val pagedList: LiveData<PagedList<T>> get() = data

    fun refresh() = onRetry()
}
