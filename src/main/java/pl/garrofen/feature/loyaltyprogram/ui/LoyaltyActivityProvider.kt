/*
 * Supplies the loyalty program screen with a paged list of point activities and a header state.
 * The list is built by LivePagedListBuilder from the source factory. Its fetch state follows
 * whichever source the factory last published. Retry invalidates that source so the factory makes
 * a fresh one. getHeader fetches the user profile on the io scheduler, passes it to the profile
 * updater, and builds the header from the points plus stored company settings. It posts Progress,
 * then Success or Error, into one shared LiveData. Header subscriptions are collected until
 * dispose() cancels them.
 */
package pl.garrofen.feature.loyaltyprogram.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.PagedList
import androidx.paging.LivePagedListBuilder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.model.PagedResponse
import pl.garrofen.feature.common.userprofile.UserProfileUpdater
import pl.garrofen.feature.common.userprofile.repository.UserDataRepository
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyActivity
import pl.garrofen.feature.loyaltyprogram.network.model.UiLoyaltyProgramHeader
import pl.garrofen.feature.loyaltyprogram.network.pagination.LoyaltyActivitiesSourceFactory
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.userdata.ui.mapper.UserProfileResponseMapper

class LoyaltyActivityProvider @Inject constructor(
    private val userDataRepository: UserDataRepository,
    private val userProfileResponseMapper: UserProfileResponseMapper,
    private val loyaltyActivitiesSourceFactory: LoyaltyActivitiesSourceFactory,
    private val appPreferences: AppPreferences,
    private val userProfileUpdater: UserProfileUpdater
) {

    /**
     * Once dispose() has run, any subscription added here later is disposed as soon as it is
     * added.
     */
    private val compositeDisposable = CompositeDisposable()
    // Ale tutaj jeżeli wielokrotnie byśmy chcieli wołać loyaltyActivityProvider.getHeader() coś by trzeba było zmienić pewnie.
    private val headerFetchState = MutableLiveData<FetchState<UiLoyaltyProgramHeader>>()

    /**
     * Each call builds a new PagedList LiveData over the same factory. onRetry does nothing while
     * the factory has not yet published a source (value is null).
     */
    fun getPointsActivity(): PagedResponse<UiLoyaltyActivity> {
        // The first load asks for one page of 15: pages are numbered by their size, so a bigger
        // first load would come again in page 1.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(INITIAL_PAGE_SIZE)
            .setPageSize(PAGE_SIZE)
            .build()
        return PagedResponse(
            data = LivePagedListBuilder(loyaltyActivitiesSourceFactory, config).build(),
            fetchState = loyaltyActivitiesSourceFactory.sourceLiveData.switchMap { it.fetchState },
            onRetry = {
                loyaltyActivitiesSourceFactory.sourceLiveData.value?.invalidate()
            }
        )
    }

    /**
     * Every call returns the same LiveData and starts a new request, so results from overlapping
     * calls arrive in completion order. postValue is used because results come from an io thread;
     * posts made before the main thread runs collapse into the last one.
     */
    fun getHeader(): LiveData<FetchState<UiLoyaltyProgramHeader>> {
        headerFetchState.postValue(FetchState.Progress())
        // doOnSuccess updates the stored profile before the header is built; if the updater
        // throws, the chain fails and Error is posted.
        compositeDisposable += userDataRepository.getUserProfile()
            .map(userProfileResponseMapper::mapFromNetwork)
            .doOnSuccess(userProfileUpdater::update)
            .map { response ->
                createLoyaltyProgramHeader(response.loyaltyPoints)
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = {
                    headerFetchState.postValue(FetchState.Success(it))
                },
                onError = {
                    headerFetchState.postValue(FetchState.Error(it))
                }
            )
        return headerFetchState
    }

    /**
     * Runs on the io thread inside map, reading company settings at that moment. The random UUID
     * makes every built header distinct, even with equal points.
     */
    private fun createLoyaltyProgramHeader(userLoyaltyPoints: Int): UiLoyaltyProgramHeader {
        val loyaltyProgram = appPreferences.companyStorage.loyaltyProgram
        return UiLoyaltyProgramHeader(
            id = UUID.randomUUID().toString(),
            points = userLoyaltyPoints,
            payByPointsExchangeRate = loyaltyProgram.payByPointsExchangeRate,
            isPayByPointsEnabled = loyaltyProgram.isPayByPointsEnabled,
            isRewardsButtonVisible = loyaltyProgram.areRewardsEnabled,
            isReferralsButtonVisible = loyaltyProgram.areReferralsEnabled
        )
    }

    /**
     * Cancels in-flight header requests; posts already queued can still reach observers.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }

    companion object {
        private const val INITIAL_PAGE_SIZE = 15
        private const val PAGE_SIZE = 15
    }
}
