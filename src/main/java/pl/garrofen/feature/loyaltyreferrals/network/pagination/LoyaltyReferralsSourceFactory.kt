package pl.garrofen.feature.loyaltyreferrals.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import javax.inject.Inject
import pl.garrofen.feature.loyaltyreferrals.network.model.UiReferral
import pl.garrofen.feature.loyaltyreferrals.repository.LoyaltyReferralsRepository
import pl.garrofen.feature.loyaltyreferrals.ui.mapper.ReferralMapper

/** Makes a data source per load of the list; the current one is in [sourceLiveData]. */
class LoyaltyReferralsSourceFactory @Inject constructor(
    private val repository: LoyaltyReferralsRepository,
    private val mapper: ReferralMapper,
) : DataSource.Factory<Int, UiReferral>() {

    val sourceLiveData = MutableLiveData<LoyaltyReferralsDataSource>()

    // Paging calls this off the main thread.
    override fun create(): DataSource<Int, UiReferral> =
        LoyaltyReferralsDataSource(repository, mapper).also(sourceLiveData::postValue)
}
