package pl.garrofen.feature.loyaltyrewards.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import javax.inject.Inject
import pl.garrofen.feature.loyaltyrewards.network.model.UiLoyaltyReward
import pl.garrofen.feature.loyaltyrewards.repository.LoyaltyRewardsRepository
import pl.garrofen.feature.loyaltyrewards.ui.mapper.LoyaltyRewardActivityMapper

/** Makes a data source per load of the list; the current one is in [sourceLiveData]. */
class LoyaltyRewardsSourceFactory @Inject constructor(
    private val repository: LoyaltyRewardsRepository,
    private val mapper: LoyaltyRewardActivityMapper,
) : DataSource.Factory<Int, UiLoyaltyReward>() {

    val sourceLiveData = MutableLiveData<LoyaltyRewardsDataSource>()

    // Paging calls this off the main thread.
    override fun create(): DataSource<Int, UiLoyaltyReward> =
        LoyaltyRewardsDataSource(repository, mapper).also(sourceLiveData::postValue)
}
