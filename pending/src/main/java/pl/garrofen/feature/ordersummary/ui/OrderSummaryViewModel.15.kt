package pl.garrofen.feature.ordersummary.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pl.garrofen.R
import pl.garrofen.base.ui.data.DocumentType
import pl.garrofen.base.ui.view.webview.UrlHelper
import pl.garrofen.feature.chooseadeliveryaddress.ui.ChooseADeliveryAddressArgs
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethodNavigationSource
import pl.garrofen.feature.common.order.OrderStore
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceData
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceDataInputType
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedDeliveryAddress
import pl.garrofen.feature.ordersummary.ui.model.UiSelectedPickupPoint
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.userdata.ui.validator.NipValidator
import pl.garrofen.utils.getInputText

class OrderSummaryViewModel(
    private val orderStore: OrderStore,
    private val appPreferences: AppPreferences,
    private val countryCode: String,
    private val hasSession: Boolean,
) : ViewModel() {

    /**
     * Read by several handlers, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deliveryMethod: DeliveryMethod

    private val _uiState: MutableStateFlow<UiOrderSummaryState>

    val orderSummaryItems = MutableLiveData<List<UiOrderSummaryItem>>(null)

    /**
     * CONFLATED keeps only the latest unreceived event, so send never suspends. A second event
     * sent before the first is collected replaces it.
     */
    private val eventChannel = Channel<OrderSummaryEvent>(Channel.CONFLATED)

    fun editDeliveryAddress(userAddressId: Long?, pickupPointId: Long?) {
        viewModelScope.launch {
            val orderSummaryFragmentArgs =
                orderStore.uiState.value.orderSummaryFragmentArgs
            // The saved address is forwarded only for a session-less user whose current method is
            // delivery. Otherwise it is null and only the ids pre-select.
            val selectedAddress = orderSummaryFragmentArgs?.selectedDeliveryAddressData
                .takeIf { !hasSession && deliveryMethod == DeliveryMethod.DELIVERY }

            // Same rule for pickup: the pickup point's user data is forwarded only without a
            // session and when the method is pickup.
            val selectedPickupPoint = orderSummaryFragmentArgs?.pickupPoint
                ?.userData
                .takeIf { !hasSession && deliveryMethod == DeliveryMethod.PICKUP }

            orderStore.updateChooseADeliveryAddressArgs(
                ChooseADeliveryAddressArgs(
                    preSelectedUserAddressId = userAddressId,
                    preSelectedPickupPointId = pickupPointId,
                    source = DeliveryMethodNavigationSource.ORDER_SUMMARY,
                    deliveryCost = null,
                    selectedAddress = selectedAddress,
                    selectedPickupPoint = selectedPickupPoint,
                    orderSummaryFragmentArgs = orderSummaryFragmentArgs,
                    uiCart = null,
                )
            )
            // Sent only after the store holds the new args, so the destination reads the updated
            // selection.
            eventChannel.send(OrderSummaryEvent.NavigateToChooseDeliveryAddress)
        }
    }

    fun pickupPointNameClicked(pickupPoint: UiSelectedPickupPoint) {
        viewModelScope.launch {
            pickupPointNameClickedInternal(pickupPoint, this@OrderSummaryViewModel)
        }
    }

    fun onInvoiceCheckboxClicked() {
        // Before the items are loaded the click is ignored and the invoice flag stays unchanged.
        val orderSummaryItems = orderSummaryItems.value ?: return
        val newInvoiceSelected = !_uiState.value.invoiceSelected
        _uiState.update { it.copy(invoiceSelected = newInvoiceSelected) }
        val updatedItems =
            orderSummaryItems
                .map { item ->
                    when {
                        // Only the entry matching the active delivery method gets the flag. The
                        // other kind keeps its old value.
                        item is UiSelectedDeliveryAddress && deliveryMethod == DeliveryMethod.DELIVERY ->
                            item.copy(invoiceSelected = newInvoiceSelected)

                        item is UiSelectedPickupPoint && deliveryMethod == DeliveryMethod.PICKUP ->
                            item.copy(invoiceSelected = newInvoiceSelected)

                        else -> item
                    }
                }
                .toMutableList()

        if (newInvoiceSelected) {
            // Guard keeps at most one invoice form, so re-checking never duplicates it.
            if (updatedItems.none { it is UiInvoiceData }) {
                updatedItems.add(UiInvoiceData.empty())
            }
            this.orderSummaryItems.value = updatedItems
        } else {
            // Unchecking removes the invoice form entirely. Checking again adds an empty one, so
            // typed data is lost.
            this.orderSummaryItems.value = updatedItems.filter { it !is UiInvoiceData }
        }
    }

    fun onCopyInvoiceDataClicked() {
        viewModelScope.launch {
            val invoiceData = when (deliveryMethod) {
                DeliveryMethod.DELIVERY -> {
                    // Without args or a selected address the copy aborts and no event is sent.
                    val orderSummaryFragmentArgs = orderSummaryFragmentArgs ?: return@launch
                    val selectedDeliveryAddress = orderSummaryFragmentArgs.selectedDeliveryAddressData
                        ?: return@launch
                    UiInvoiceData(
                        companyName = selectedDeliveryAddress.userData?.companyName ?: "",
                        nipNumber = selectedDeliveryAddress.userData?.nipNumber ?: "",
                        city = selectedDeliveryAddress.city,
                        postCode = selectedDeliveryAddress.postcode,
                        address = selectedDeliveryAddress.street + " " +
                                selectedDeliveryAddress.buildingNumber +
                                (if (selectedDeliveryAddress.apartmentNumber.isNotBlank()) {
                                    " / ${selectedDeliveryAddress.apartmentNumber}"
                                } else {
                                    ""
                                }),
                        id = 0L
                    )
                }

                // Pickup copies only company name and NIP. The address fields are cleared to empty
                // strings.
                DeliveryMethod.PICKUP -> {
                    val orderSummaryFragmentArgs = orderSummaryFragmentArgs ?: return@launch
                    val pickupPoint = orderSummaryFragmentArgs.pickupPoint
                        ?: return@launch
                    UiInvoiceData(
                        companyName = pickupPoint.userData?.companyName ?: "",
                        nipNumber = pickupPoint.userData?.nipNumber ?: "",
                        city = "",
                        postCode = "",
                        address = "",
                        id = 0L
                    )
                }
            }

            // update orderSummaryItems with the new invoiceData
            orderSummaryItems.value?.map { item ->
                when (item) {
                    is UiInvoiceData -> invoiceData
                    else -> item
                }
            }?.let { tmpOrderSummaryItems ->
                orderSummaryItems.value = tmpOrderSummaryItems
            }

            // Sent even when the list holds no invoice item to replace.
            eventChannel.send(OrderSummaryEvent.PopulateInvoiceData(invoiceData))
        }
    }

    /**
     * Returns the string resource of the error, or null when the input is valid.
     */
    fun validateInvoiceFormField(type: UiInvoiceDataInputType, field: TextInputLayout): Int? {
        val inputText = field.getInputText()
        return when (type) {
            // Only the exact lowercase "pl" uses NIP checksum validation. Any other code accepts
            // any non-blank text of at most 50 characters.
            UiInvoiceDataInputType.NIP_NUMBER -> when (countryCode) {
                "pl" -> when {
                    NipValidator.isNipValid(inputText).not() -> R.string.globalerrorsincorrectNip
                    else -> null
                }

                else -> when {
                    inputText.isBlank() || inputText.length > 50 -> R.string.globalerrorsincorrectNip
                    else -> null
                }
            }

            else -> when {
                inputText.isBlank() -> R.string.globalerrorsinputRequired
                else -> null
            }
        }
    }

    fun updateInvoiceFormField(inputType: UiInvoiceDataInputType, inputText: String) {
        // A no-op while items are null. Only invoice items change, so other entries keep their
        // identity.
        val orderSummaryItems = orderSummaryItems.value ?: return
        this.orderSummaryItems.value = orderSummaryItems.map { item ->
            when (item) {
                is UiInvoiceData -> when (inputType) {
                    UiInvoiceDataInputType.COMPANY_NAME -> item.copy(companyName = inputText)
                    UiInvoiceDataInputType.NIP_NUMBER -> item.copy(nipNumber = inputText)
                    UiInvoiceDataInputType.CITY -> item.copy(city = inputText)
                    UiInvoiceDataInputType.POST_CODE -> item.copy(postCode = inputText)
                    UiInvoiceDataInputType.ADDRESS -> item.copy(address = inputText)
                }

                else -> item
            }
        }
    }

    fun onLoyaltyProgramRegulationsClicked() {
        viewModelScope.launch {
            val companyDocuments = appPreferences.companyStorage.documents
            val url =
                companyDocuments.firstOrNull { it.code == DocumentType.LOYALTY_PROGRAM }?.document
                    ?: ""
            // A missing document falls back to an empty url. When getUrlInfo returns null, nothing
            // is sent.
            val urlInfo = UrlHelper.getUrlInfo(url) ?: return@launch
            eventChannel.send(OrderSummaryEvent.NavigateToLoyaltyProgramRegulations(url, urlInfo))
        }
    }
}
