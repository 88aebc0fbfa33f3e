/*
 * Keeps the arguments of the order-flow screens in one immutable state held by a MutableStateFlow.
 * Each update method copies the state with one field replaced, and the read-only uiState exposes
 * the result. Fields start null and, in this class, are only ever replaced, never reset, so a
 * screen sees whatever the last update stored for it, even one made during an earlier order.
 */
package pl.garrofen.feature.common.order

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import pl.garrofen.feature.chooseadditions.ui.model.ChooseAdditionsFragmentArgs
import pl.garrofen.feature.chooseadeliveryaddress.ui.ChooseADeliveryAddressArgs
import pl.garrofen.feature.chooseadiet.ui.model.ChooseADietFragmentArgs
import pl.garrofen.feature.dietconfiguration.ui.model.DietConfigurationFragmentArgs
import pl.garrofen.feature.ordersummary.ui.model.OrderSummaryFragmentArgs

/**
 * The order being placed, shared by the order-flow screens: each screen's arguments are stored here
 * before it is opened and read by it, instead of travelling as navigation arguments.
 */
@Singleton
class OrderStore @Inject constructor() {

    private val _uiState = MutableStateFlow(OrderDataState())
    /**
     * Collectors get no emission when an update yields a state equal to the current one, since
     * StateFlow compares values by equality.
     */
    val uiState: StateFlow<OrderDataState> = _uiState.asStateFlow()

    /**
     * update retries the copy if another update lands in between, so changes to different fields
     * are not lost.
     */
    fun updateOrderSummaryFragmentArgs(args: OrderSummaryFragmentArgs) =
        _uiState.update { it.copy(orderSummaryFragmentArgs = args) }

    fun updateChooseADietFragmentArgs(args: ChooseADietFragmentArgs) =
        _uiState.update { it.copy(chooseADietFragmentArgs = args) }

    fun updateDietConfigurationFragmentArgs(args: DietConfigurationFragmentArgs) =
        _uiState.update { it.copy(dietConfigurationFragmentArgs = args) }

    fun updateChooseAdditionsFragmentArgs(args: ChooseAdditionsFragmentArgs) =
        _uiState.update { it.copy(chooseAdditionsFragmentArgs = args) }

    fun updateChooseADeliveryAddressArgs(args: ChooseADeliveryAddressArgs) =
        _uiState.update { it.copy(chooseADeliveryAddressArgs = args) }

    data class OrderDataState(
        val orderSummaryFragmentArgs: OrderSummaryFragmentArgs? = null,
        val chooseADietFragmentArgs: ChooseADietFragmentArgs? = null,
        val dietConfigurationFragmentArgs: DietConfigurationFragmentArgs? = null,
        val chooseAdditionsFragmentArgs: ChooseAdditionsFragmentArgs? = null,
        val chooseADeliveryAddressArgs: ChooseADeliveryAddressArgs? = null,
    )
}
