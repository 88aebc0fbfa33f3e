/*
 * Singleton StateFlow of State, starting at LIST and not expanded; every collector gets the
 * current value at once.
 */
package pl.garrofen.feature.selectdeliverymeals.ui

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import pl.garrofen.feature.common.menu.RecyclerItemsViewMode

/** The meal list controls every menu page shares: list or grid, and whether all dishes are expanded. */
@Singleton
class SelectMealsStore @Inject constructor() {

    data class State(
        val viewMode: RecyclerItemsViewMode = RecyclerItemsViewMode.LIST,
        val expandAll: Boolean = false,
    )

    private val _uiState = MutableStateFlow(State())
    val uiState: StateFlow<State> = _uiState.asStateFlow()

    /**
     * update retries copy until its compare-and-set succeeds, so calls to the two setters from
     * different threads never drop the other's field.
     */
    fun updateViewMode(viewMode: RecyclerItemsViewMode) = _uiState.update { it.copy(viewMode = viewMode) }

    fun updateExpandAll(expandAll: Boolean) = _uiState.update { it.copy(expandAll = expandAll) }
}
