package pl.garrofen.feature.selectdeliverymeals.ui

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import pl.garrofen.feature.menu.ui.model.UiMealDish

/** Carries a request to show a dish's details to the screen that shows them. */
@Singleton
class OpenMenuMealDetailsStore @Inject constructor() {

    private val _mealDetailsRequests = MutableSharedFlow<UiMealDish>(extraBufferCapacity = 1)
    val mealDetailsRequests: SharedFlow<UiMealDish> = _mealDetailsRequests.asSharedFlow()

    fun requestOpenMealDetails(dish: UiMealDish) {
        _mealDetailsRequests.tryEmit(dish)
    }
}
