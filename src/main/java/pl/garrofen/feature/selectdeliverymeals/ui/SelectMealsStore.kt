package pl.garrofen.feature.selectdeliverymeals.ui

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import pl.garrofen.feature.common.menu.RecyclerItemsViewMode

/** How the meal screens show meals, shared by all of them. */
@Singleton
class SelectMealsStore @Inject constructor() {

    data class State(val viewMode: RecyclerItemsViewMode = RecyclerItemsViewMode.LIST)

    private val _uiState = MutableStateFlow(State())
    val uiState: StateFlow<State> = _uiState

    fun updateViewMode(viewMode: RecyclerItemsViewMode) = _uiState.update { it.copy(viewMode = viewMode) }
}
