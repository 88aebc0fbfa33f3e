/*
 * Supplies the loyalty program screen with a paged activity list and one combined fetch state that
 * merges the list's state with a separately loaded header. The header load runs through a trigger
 * LiveData watched by switchMap. refreshPageData fires that trigger and refreshes the paged list
 * at the same time.
 */
package pl.garrofen.feature.loyaltyprogram.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.paging.PagedList
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.feature.common.model.CombinedFetchState
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.model.PagedResponse
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyActivity
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyProgramHeader
import pl.garrofen.utils.latestWith
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

@HiltViewModel
class LoyaltyProgramViewModel @Inject constructor(
    private val loyaltyActivityProvider: LoyaltyActivityProvider,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
) : ViewModel() {

    /**
     * Obtained once, at construction. The list, its fetch state and refresh all come from this
     * same response object.
     */
    private val pagedLoyaltyActivitiesResult: PagedResponse<UiLoyaltyActivity> = loyaltyActivityProvider.getPointsActivity()
    val pagedLoyaltyActivities: LiveData<PagedList<UiLoyaltyActivity>> = pagedLoyaltyActivitiesResult.pagedList

    /**
     * Starts with Unit, so the header loads as soon as it is observed. Assigning a value again,
     * even the same Unit, makes switchMap call getHeader anew and drop the previous source.
     */
    private val headerFetchQuery = MutableLiveData(Unit)
    private val headerFetchState: LiveData<FetchState<UiLoyaltyProgramHeader>> =
        headerFetchQuery.switchMap { loyaltyActivityProvider.getHeader() }

    /**
     * Pairs the latest list and header states and merges them into one state. distinctUntilChanged
     * drops consecutive equal states, so the fragment does not re-render the same state twice.
     */
    val pageDataFetchState: LiveData<CombinedFetchState<UiLoyaltyProgramHeader>> =
        pagedLoyaltyActivitiesResult.fetchState
            .latestWith(headerFetchState)
            .map { (pageListState, headerState) ->
                pageListState.mergeWith(headerState)
            }
            .distinctUntilChanged()

    fun refreshPageData() {
        headerFetchQuery.value = Unit
        pagedLoyaltyActivitiesResult.refresh()
    }

    override fun onCleared() {
        // Releases the provider when the ViewModel is cleared.
        loyaltyActivityProvider.dispose()
    }

    fun logLoyaltyProgramEvents()  {
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.LOYALTY_PROGRAM)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.LOYALTY_PROGRAM)
    }
}
