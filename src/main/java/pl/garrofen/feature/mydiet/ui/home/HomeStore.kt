package pl.garrofen.feature.mydiet.ui.home

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** What the "my diet" home shows around its menu pages: the progress bar and the views under the menu. */
@Singleton
class HomeStore @Inject constructor() {

    data class MyDietViewsState(
        val isProgressBarVisible: Boolean = false,
        val areViewsUnderMenuVisible: Boolean = false,
    )

    private val _myDietViewsState = MutableStateFlow(MyDietViewsState())
    val myDietViewsState: StateFlow<MyDietViewsState> = _myDietViewsState.asStateFlow()

    fun setProgressBarVisibility(isVisible: Boolean) = _myDietViewsState.update { it.copy(isProgressBarVisible = isVisible) }

    fun setViewsUnderMenuVisibility(isVisible: Boolean) =
        _myDietViewsState.update { it.copy(areViewsUnderMenuVisible = isVisible) }
}
