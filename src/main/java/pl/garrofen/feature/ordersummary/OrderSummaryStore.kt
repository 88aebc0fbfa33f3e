package pl.garrofen.feature.ordersummary

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import pl.garrofen.feature.ordersummary.ui.model.UiSummaryBottomSheetData

/** The order summary's state shared with its bottom sheet: the entered code and the totals. */
@Singleton
class OrderSummaryStore @Inject constructor() {

    data class State(
        val enteredCode: String = "",
        val bottomSheetData: UiSummaryBottomSheetData? = null,
    )

    private val _storeState = MutableStateFlow(State())
    val storeState: StateFlow<State> = _storeState.asStateFlow()

    /** null clears the entered code. */
    fun updatePromoCodeData(promoCode: String?) = _storeState.update { it.copy(enteredCode = promoCode.orEmpty()) }

    fun updateBottomSheetData(data: UiSummaryBottomSheetData) = _storeState.update { it.copy(bottomSheetData = data) }
}
