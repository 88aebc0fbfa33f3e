/*
 * Exposes the paged news list and the fetch state of whichever data source is current.
 * LivePagedListBuilder builds the list from the factory. Because the factory posts each new
 * source, pagedNewsFetchStatus switches to the newest source's fetchState after every
 * invalidation, and refresh triggers that by invalidating the current source.
 */
package pl.garrofen.feature.news.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.news.ui.model.UiNews
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

@HiltViewModel
class NewsViewModel @Inject constructor(
    private val sourceFactory: NewsDataSourceFactory,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper
) : ViewModel() {

    // The data source asks for page numbers, so the first load must be one page too.
    val pagedNewsList: LiveData<PagedList<UiNews>> = LivePagedListBuilder(
        sourceFactory,
        PagedList.Config.Builder().setPageSize(PAGE_SIZE).setInitialLoadSizeHint(PAGE_SIZE)
            .setEnablePlaceholders(false).build()
    ).build()

    /**
     * Emits nothing until the factory has published its first source.
     */
    val pagedNewsFetchStatus: LiveData<PagedFetchState> = sourceFactory.source.switchMap { it.fetchState }

    /** Loads the list again from its first page. */
    fun refresh() {
        // Does nothing while no source has been published yet.
        sourceFactory.source.value?.invalidate()
    }

    fun logNewsEvents() {
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.NEWS)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.NEWS)
    }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
