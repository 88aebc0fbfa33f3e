/*
 * Sends a user's food rating for one dish and reports the outcome through LiveData. sendFoodRating
 * posts a progress state, then on an IO thread maps the form to a request body and sends it
 * through the repository with the dish's ids. It maps the reply to a UiFoodRating and passes its
 * loyalty points to the profile updater before posting the result. Every call shares one LiveData
 * and one CompositeDisposable, and dispose() cancels requests still in flight.
 */
package pl.garrofen.feature.ratefood.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.userprofile.UserProfileUpdater
import pl.garrofen.feature.menu.ui.model.UiMealDish
import pl.garrofen.feature.ratefood.mapper.FoodRatingRequestMapper
import pl.garrofen.feature.ratefood.mapper.FoodRatingUiMapper
import pl.garrofen.feature.ratefood.repository.RateFoodRepository
import pl.garrofen.feature.ratefood.ui.model.UiFoodRating
import pl.garrofen.feature.ratefood.ui.model.UiFoodRatingForm

class RateFoodProvider @Inject constructor(
    private val rateFoodRepository: RateFoodRepository,
    private val requestMapper: FoodRatingRequestMapper,
    private val responseMapper: FoodRatingUiMapper,
    private val userProfileUpdater: UserProfileUpdater
) {
    private val compositeDisposable = CompositeDisposable()
    /**
     * One instance serves all calls, so a later call's states also reach observers of an earlier
     * call's result.
     */
    private val rateFoodFetchState =
        MutableLiveData<FetchState<UiFoodRating>>()

    fun sendFoodRating(query: Query): LiveData<FetchState<UiFoodRating>> {
        // postValue lets observers see progress before the request starts, whatever thread calls
        // this method.
        rateFoodFetchState.postValue(FetchState.Progress())
        compositeDisposable += Single.just(query.form)
            .map(requestMapper::map)
            .flatMap {
                rateFoodRepository.sendFoodRating(
                    mealDishId = query.dish.id,
                    orderDayMealId = query.dish.orderDayMealId,
                    body = it
                )
            }
            .map(responseMapper::map)
            .doOnSuccess { rating ->
                userProfileUpdater.pointsChanged(rating.loyaltyPoints)
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = rateFoodFetchState::postError,
                onSuccess = rateFoodFetchState::postData
            )
        return rateFoodFetchState
    }

    fun dispose() {
        // After this, subscriptions added by later calls are disposed at once, so those calls post
        // progress but never a result.
        compositeDisposable.dispose()
    }

    data class Query(
        val dish: UiMealDish,
        val form: UiFoodRatingForm
    )
}
