package pl.garrofen.feature.chooseadeliveryaddress

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** What the delivery address screen shows around its pages; reset each time the screen opens. */
@Singleton
class ChooseDeliveryAddressStore @Inject constructor() {

    private val _storeState = MutableStateFlow(State())
    val storeState: StateFlow<State> = _storeState.asStateFlow()

    fun resetStore() {
        _storeState.value = State()
    }

    data class State(
        val isTabLayoutVisible: Boolean = true,
        val isChooseDeliveryMethodRootVisible: Boolean = true,
        val isTopInfoDeliveryAddressVisible: Boolean = true,
    )
}
