package pl.garrofen.feature.mydiet.ui.home

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the "my diet" screen must reload, e.g. after an order was paid. */
@Singleton
class MyDietRefreshStateStore @Inject constructor() {

    private val _refreshMyDiet = MutableStateFlow(false)
    val refreshMyDiet: StateFlow<Boolean> = _refreshMyDiet.asStateFlow()

    fun refreshMyDiet(refresh: Boolean) {
        _refreshMyDiet.value = refresh
    }
}
