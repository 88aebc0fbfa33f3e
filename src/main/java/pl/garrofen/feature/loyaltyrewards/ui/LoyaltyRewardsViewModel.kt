/*
 * Exposes rewards as a LiveData of PagedList built on LoyaltyRewardsSourceFactory, 10 items per
 * request and without placeholders. The fetch state tracks the newest data source. fetchPageData
 * reloads by invalidating that source.
 */
package pl.garrofen.feature.loyaltyrewards.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.loyaltyrewards.network.model.UiLoyaltyReward
import pl.garrofen.feature.loyaltyrewards.network.pagination.LoyaltyRewardsSourceFactory

/**
 * Hilt builds it with the injected factory.
 */
@HiltViewModel
class LoyaltyRewardsViewModel @Inject constructor(
    private val sourceFactory: LoyaltyRewardsSourceFactory,
) : ViewModel() {

    // Every load asks for one page, as the pages are numbered by their size.
    val pagedRewards: LiveData<PagedList<UiLoyaltyReward>> = LivePagedListBuilder(
        sourceFactory,
        PagedList.Config.Builder().setEnablePlaceholders(false).setInitialLoadSizeHint(PAGE_SIZE).setPageSize(PAGE_SIZE).build()
    ).build()

    /**
     * Follows the fetch state of whichever source the factory posted last.
     */
    val rewardsFetchState: LiveData<PagedFetchState> = sourceFactory.sourceLiveData.switchMap { it.fetchState }

    /** Loads the list again from its first page. */
    fun fetchPageData() {
        // Does nothing until the factory has posted a source. Afterwards, paging calls the
        // factory's create for a fresh source.
        sourceFactory.sourceLiveData.value?.invalidate()
    }

    private companion object {
        /**
         * Size of the first request and of every later one.
         */
        const val PAGE_SIZE = 10
    }
}
