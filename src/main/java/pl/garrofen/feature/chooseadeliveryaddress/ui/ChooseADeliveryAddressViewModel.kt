/*
 * Holds the screen state for choosing between delivery and in-person pickup. The starting state is
 * built from company settings in AppPreferences and from arguments read once from OrderStore. The
 * init block resets ChooseDeliveryAddressStore and then mirrors its state into the tab visibility,
 * the root visibility and the address info text. The view reports page changes through
 * onPageChanged and triggers the analytics methods separately.
 */
package pl.garrofen.feature.chooseadeliveryaddress.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.facebook.FacebookSdk
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

import pl.garrofen.base.ui.data.PlaceOrderPath
import pl.garrofen.feature.chooseadeliveryaddress.ChooseDeliveryAddressStore
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.OrderStore
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.facebookevents.FacebookEventsHelper
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

@HiltViewModel
class ChooseADeliveryAddressViewModel @Inject constructor(
    chooseDeliveryAddressStore: ChooseDeliveryAddressStore,
    private val facebookEventsHelper: FacebookEventsHelper,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
    private val appPreferences: AppPreferences,
    orderStore: OrderStore,
) : ViewModel() {

    /**
     * This is read once at construction, so later changes in OrderStore are not seen. It must stay
     * above _uiState, because property initializers run in declaration order and
     * calculateInitialPagePosition reads it.
     */
    private val args = orderStore.uiState.value.chooseADeliveryAddressArgs

    private val _uiState =
        MutableStateFlow(
            UiState(
                currentPage = calculateInitialPagePosition(),
                deliveryEnabled = appPreferences.companyStorage.deliveryEnabled,
                pickupInPersonEnabled = appPreferences.companyStorage.pickupInPersonEnabled,
                args = args,
                infoDeliveryAddress = appPreferences.companyStorage.companyInfo.infoDeliveryAddress.orEmpty(),
            ),
        )

    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        // The reset runs before collecting starts, so the values mirrored below come after the
        // reset.
        chooseDeliveryAddressStore.resetStore()
        chooseDeliveryAddressStore.storeState.onEach { deliveryMethodState ->
            _uiState.update {
                it.copy(
                    isTabLayoutVisible = deliveryMethodState.isTabLayoutVisible,
                    isRootLayoutVisible = deliveryMethodState.isChooseDeliveryMethodRootVisible,
                )
            }
            // Showing the info re-reads the text from preferences, and hiding it stores null
            // rather than keeping the old string.
            setAddressInfoVisibility(visible = deliveryMethodState.isTopInfoDeliveryAddressVisible)
        }.launchIn(viewModelScope)
    }

    fun getOrderPath(): PlaceOrderPath = appPreferences.companyStorage.placeOrderPath

    fun onPageChanged(position: Int) {
        _uiState.update {
            it.copy(
                currentPage = position,
            )
        }
    }

    fun hasSession(): Boolean {
        // A session counts as present whenever a token is stored; its validity is not checked.
        return appPreferences.accessToken != null
    }

    private fun setAddressInfoVisibility(visible: Boolean) {
        _uiState.update {
            it.copy(
                infoDeliveryAddress = if (visible) {
                    appPreferences.companyStorage.companyInfo.infoDeliveryAddress.orEmpty()
                } else {
                    null
                },
            )
        }
    }

    /**
     * Returns an enum ordinal, so the result is a page index only while the DeliveryMethod order
     * matches the page order. For example, delivery off and pickup on gives PICKUP. Both on with a
     * preSelectedPickupPointId gives PICKUP. Both off falls through to the args check, the same as
     * both on.
     */
    private fun calculateInitialPagePosition(): Int {
        val deliveryEnabled = appPreferences.companyStorage.deliveryEnabled
        val pickupInPersonEnabled = appPreferences.companyStorage.pickupInPersonEnabled

        return if (!deliveryEnabled && pickupInPersonEnabled) {
            DeliveryMethod.PICKUP.ordinal
        } else if (deliveryEnabled && !pickupInPersonEnabled) {
            DeliveryMethod.DELIVERY.ordinal
        } else {
            if (args?.preSelectedPickupPointId != null) {
                DeliveryMethod.PICKUP.ordinal
            } else {
                DeliveryMethod.DELIVERY.ordinal
            }
        }
    }

    fun sendPageViewOrderAddressEvent() {
        // When the SDK is not initialized, the event is skipped and nothing is queued.
        if (FacebookSdk.isInitialized()) {
            facebookEventsHelper.sendPageViewEvent(EventPageType.ORDER_ADDRESS)
        }
    }

    fun logOrderAddressEvents() {
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.ORDER_ADDRESS)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.ORDER_ADDRESS)
    }

    /**
     * isRootLayoutVisible starts false, so the root stays hidden until the store's first value is
     * mirrored.
     */
    data class UiState(
        val currentPage: Int,
        val deliveryEnabled: Boolean,
        val pickupInPersonEnabled: Boolean,
        val args: ChooseADeliveryAddressArgs?,
        val infoDeliveryAddress: String?,
        val isTabLayoutVisible: Boolean = true,
        val isRootLayoutVisible: Boolean = false,
    )
}
