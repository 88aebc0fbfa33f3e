package pl.garrofen.feature.loyaltyprogram.network.pagination

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import javax.inject.Inject
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyActivity
import pl.garrofen.feature.loyaltyprogram.repository.LoyaltyProgramRepository
import pl.garrofen.feature.loyaltyprogram.ui.mapper.LoyaltyActivityMapper

/** Makes a data source per load of the points history; the current one is in [sourceLiveData]. */
class LoyaltyActivitiesSourceFactory @Inject constructor(
    private val repository: LoyaltyProgramRepository,
    private val mapper: LoyaltyActivityMapper,
) : DataSource.Factory<Int, UiLoyaltyActivity>() {

    internal val sourceLiveData = MutableLiveData<LoyaltyActivitiesDataSource>()

    // Paging calls this off the main thread.
    override fun create(): DataSource<Int, UiLoyaltyActivity> =
        LoyaltyActivitiesDataSource(repository, mapper).also(sourceLiveData::postValue)
}
