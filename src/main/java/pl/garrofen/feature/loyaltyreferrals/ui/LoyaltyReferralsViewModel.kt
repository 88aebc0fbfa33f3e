/*
 * Exposes the referral list as a LiveData of PagedList built on LoyaltyReferralsSourceFactory, 15
 * items per request and without placeholders. The fetch state follows whichever data source the
 * factory made last. refresh invalidates that source so paging builds a new one.
 */
package pl.garrofen.feature.loyaltyreferrals.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.feature.common.model.PagedFetchState
import pl.garrofen.feature.loyaltyreferrals.network.model.UiReferral
import pl.garrofen.feature.loyaltyreferrals.network.pagination.LoyaltyReferralsSourceFactory

/**
 * Hilt supplies the factory when the fragment's viewModels() asks for this model.
 */
@HiltViewModel
class LoyaltyReferralsViewModel @Inject constructor(
    private val sourceFactory: LoyaltyReferralsSourceFactory,
) : ViewModel() {

    // Every load asks for one page, as the pages are numbered by their size.
    val pagedReferrals: LiveData<PagedList<UiReferral>> = LivePagedListBuilder(
        sourceFactory,
        PagedList.Config.Builder().setEnablePlaceholders(false).setInitialLoadSizeHint(PAGE_SIZE).setPageSize(PAGE_SIZE).build()
    ).build()

    /**
     * switchMap drops the old source's state and follows the new one each time the factory posts a
     * source.
     */
    val referralsFetchState: LiveData<PagedFetchState> = sourceFactory.sourceLiveData.switchMap { it.fetchState }

    /** Loads the list again from its first page. */
    fun refresh() {
        // Before the factory has posted its first source the value is null, and the call does
        // nothing.
        sourceFactory.sourceLiveData.value?.invalidate()
    }

    private companion object {
        /**
         * Used for both the first load and every later load.
         */
        const val PAGE_SIZE = 15
    }
}
