/*
 * Applies new menu categories to the view model's UI state and clears pending counter changes,
 * then hides the progress bar. After a further pause it shows the bottom components.
 */
package pl.garrofen.feature.menu.ui.pager

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

import pl.garrofen.feature.menu.ui.model.UiMealCategory

internal class SetMenuUpdate(
    private val model: MenuPagerViewModel,
    private val newItems: List<UiMealCategory>
) {

    suspend operator fun invoke() {
        // delay can be cancelled, so a cancelled caller stops before any state changes.
        delay(50)
        model._uiState.update {
            it.copy(
                items = newItems,
                pendingCounterChanges = emptyList()
            )
        }
        model.setProgressBarVisibility(false)
        delay(100)
        model.setMyDietBottomComponentsVisibility(true)
    }
}
