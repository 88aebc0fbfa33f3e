/*
 * Singleton that links two screens through two hot flows: requestOpenPickAMeal emits on
 * pickRequests, and onMealPicked emits on selectedMealFlow. Neither flow replays, so only
 * collectors active at emit time get a value. The one-slot buffer lets tryEmit succeed without
 * suspending while that slot is free.
 */
package pl.garrofen.feature.selectdeliverymeals.ui

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import pl.garrofen.feature.menu.ui.model.UiMealCategory

/** Carries a request to pick a category's dish to the picker, and the picked dish back to the menu. */
@Singleton
class PickAMenuMealStore @Inject constructor() {

    data class UpdatedCategoryResult(val orderDayMealId: Long, val selectedItemId: Long)

    private val _pickRequests = MutableSharedFlow<UiMealCategory>(extraBufferCapacity = 1)
    val pickRequests: SharedFlow<UiMealCategory> = _pickRequests.asSharedFlow()

    private val _selectedMealFlow = MutableSharedFlow<UpdatedCategoryResult?>(extraBufferCapacity = 1)
    val selectedMealFlow: SharedFlow<UpdatedCategoryResult?> = _selectedMealFlow.asSharedFlow()

    fun requestOpenPickAMeal(category: UiMealCategory) {
        _pickRequests.tryEmit(category)
    }

    fun onMealPicked(result: UpdatedCategoryResult) {
        _selectedMealFlow.tryEmit(result)
    }
}
