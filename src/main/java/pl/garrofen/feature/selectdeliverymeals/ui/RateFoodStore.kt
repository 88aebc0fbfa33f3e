package pl.garrofen.feature.selectdeliverymeals.ui

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import pl.garrofen.feature.menu.ui.model.UiMealDish
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiMenuPageDayData

/**
 * Carries a request to rate a dish to the rating screen, and its rating back to the menu. A
 * rating stays in [ratedFlow] until the menu reports it consumed.
 */
@Singleton
class RateFoodStore @Inject constructor() {

    data class RateRequest(val dietMenu: UiMenuPageDayData, val dish: UiMealDish)

    data class RateMealResult(val dietMenu: UiMenuPageDayData, val dish: UiMealDish, val comment: String?, val score: Float)

    private val _rateRequests = MutableSharedFlow<RateRequest>(extraBufferCapacity = 1)
    val rateRequests: SharedFlow<RateRequest> = _rateRequests.asSharedFlow()

    private val _ratedFlow = MutableStateFlow<RateMealResult?>(null)
    val ratedFlow: StateFlow<RateMealResult?> = _ratedFlow.asStateFlow()

    fun requestRateMeal(dietMenu: UiMenuPageDayData, dish: UiMealDish) {
        _rateRequests.tryEmit(RateRequest(dietMenu, dish))
    }

    fun onMealRated(result: RateMealResult) {
        _ratedFlow.value = result
    }

    fun onRateResultConsumed() {
        _ratedFlow.value = null
    }
}
