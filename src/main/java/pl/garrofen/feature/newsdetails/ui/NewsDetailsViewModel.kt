/*
 * Turns a news id into a stream of fetch states for that item's details. setNewsId writes the id,
 * and switchMap then asks NewsDetailsProvider for a new LiveData and drops the previous one. The
 * provider is disposed when the ViewModel is cleared.
 */
package pl.garrofen.feature.newsdetails.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.newsdetails.ui.model.UiNewsDetails
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

@HiltViewModel
class NewsDetailsViewModel @Inject constructor(
    private val newsDetailsProvider: NewsDetailsProvider,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper
) : ViewModel() {

    private val newsId = MutableLiveData<Long>()

    /** Setting a news id fetches its details. */
    val newsDetailsFetchState: LiveData<FetchState<UiNewsDetails>> =
        newsId.switchMap(newsDetailsProvider::getNewsDetails)

    fun setNewsId(id: Long) {
        // Uses setValue, so it must be called on the main thread.
        newsId.value = id
    }

    /**
     * Logs both a page-view event and a view-content event for the details page.
     */
    fun logNewsDetailsEvents() {
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.NEWS_DETAILS)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.NEWS_DETAILS)
    }

    override fun onCleared() = newsDetailsProvider.dispose()
}
