/*
 * Runs the checkout screen of the ordering flow. It binds one Fragment to OrderSummaryViewModel,
 * passes clicks from the order summary list adapter and from its own views to that view model, and
 * renders what comes back. Data arrives through view-model streams. A list of UiOrderSummaryItem
 * is split so that invoice, account, email, payment, consent and price items drive fixed views in
 * the layout, while the rest go to the RecyclerView. One-off events trigger navigation, dialogs
 * and errors, and fetch states cover sending the order and resolving promo codes. Fragment results
 * bring back a chosen diet owner and edited custom-schedule days.
 */
package pl.garrofen.feature.ordersummary.ui

import android.graphics.drawable.GradientDrawable
import androidx.fragment.app.Fragment
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.binaryfork.spanny.Spanny
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics

import dagger.hilt.android.AndroidEntryPoint

import java.math.BigDecimal

import javax.inject.Inject

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import pl.garrofen.R
import pl.garrofen.base.ui.span.ClickableSpan
import pl.garrofen.base.ui.dialog.AppDialog
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.safeNavigate
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.view.errorview.ErrorViewIcon
import pl.garrofen.base.ui.view.webview.ProgressWebView
import pl.garrofen.base.ui.view.webview.UrlHelper
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentOrderSummaryBinding
import pl.garrofen.databinding.ItemConsentAgreementBinding
import pl.garrofen.databinding.ItemConsentConfirmButtonBinding
import pl.garrofen.databinding.ItemConsentLogoBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.chooseadditions.details.ui.model.ChooseAdditionsDetailsFragmentArgs
import pl.garrofen.feature.chooseadditions.ui.model.DayAndMultiplier
import pl.garrofen.feature.common.extensions.getDp
import pl.garrofen.feature.common.extensions.hideSoftKeyboard
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.consents.ui.adapter.ConsentAgreementViewHolder
import pl.garrofen.feature.consents.ui.adapter.ConsentConfirmButtonViewHolder
import pl.garrofen.feature.consents.ui.adapter.ConsentLogoViewHolder
import pl.garrofen.feature.consents.ui.adapter.ConsentsListAdapter
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.order.OrderActivity
import pl.garrofen.feature.ordersummary.OrderSummaryFeature
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.ordersummary.network.model.OnlinePaymentOperator
import pl.garrofen.feature.ordersummary.ui.adapter.NoChangeAnimationItemAnimator
import pl.garrofen.feature.ordersummary.ui.adapter.OrderSummaryRecyclerViewAdapter
import pl.garrofen.feature.ordersummary.ui.adapter.SpinnerOnlinePaymentOptionsAdapter
import pl.garrofen.feature.ordersummary.ui.bottomsheet.OrderSummaryBottomSheetFragment
import pl.garrofen.feature.ordersummary.ui.model.EmailInputError
import pl.garrofen.feature.ordersummary.ui.model.PaymentType
import pl.garrofen.feature.ordersummary.ui.model.UiBottomInfo
import pl.garrofen.feature.ordersummary.ui.model.UiButtonNext
import pl.garrofen.feature.ordersummary.ui.model.UiEmailAddress
import pl.garrofen.feature.ordersummary.ui.model.UiExpense
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceData
import pl.garrofen.feature.ordersummary.ui.model.UiInvoiceDataInputType
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOptions
import pl.garrofen.feature.ordersummary.ui.model.UiOrderDeliveryCost
import pl.garrofen.feature.ordersummary.ui.model.UiOrderInfo
import pl.garrofen.feature.ordersummary.ui.model.UiOrderResult
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryItem
import pl.garrofen.feature.ordersummary.ui.model.UiOrderSummaryLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPayByLoyaltyPoints
import pl.garrofen.feature.ordersummary.ui.model.UiPaymentMethod
import pl.garrofen.feature.ordersummary.ui.model.UiPromoCodeResult
import pl.garrofen.feature.ordersummary.ui.model.UiUserAccount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscount
import pl.garrofen.feature.ordersummary.ui.model.UiUserDiscountAmount
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.userdata.ui.model.UiDietOwner
import pl.garrofen.utils.CenteredImageSpan
import pl.garrofen.utils.CustomTypefaceSpan
import pl.garrofen.utils.DietInfoHelperFeature
import pl.garrofen.utils.FirebaseEvents
import pl.garrofen.utils.FirebaseEventsResult
import pl.garrofen.utils.OnFragmentInteractionListener
import pl.garrofen.utils.StringUtils
import pl.garrofen.utils.TabLayoutHelperFeature
import pl.garrofen.utils.afterTextChangedDebounce
import pl.garrofen.utils.defaultPriceScale
import pl.garrofen.utils.formatCurrency
import pl.garrofen.utils.formatWithGroupSeparators
import pl.garrofen.utils.getColor
import pl.garrofen.utils.getInputText
import pl.garrofen.utils.requireEditText
import pl.garrofen.utils.setInputText

/**
 * Hilt-injected Fragment that implements each adapter click-listener interface itself. The adapter
 * built below therefore receives this for most callbacks, and gets the rest as view-model method
 * references or small function objects that wrap the view model.
 */
@AndroidEntryPoint(Fragment::class)
class OrderSummaryFragment :
    Hilt_OrderSummaryFragment(),
    ViewLifecycleOwner,
    OrderSummaryRecyclerViewAdapter.AddNewDietClickListener,
    OrderSummaryRecyclerViewAdapter.SelectOrderPeriodClickListener,
    OrderSummaryRecyclerViewAdapter.DeleteOrderClickListener,
    OrderSummaryRecyclerViewAdapter.PaymentMethodClickListener,
    OrderSummaryRecyclerViewAdapter.OrderButtonClickListener,
    OnFragmentInteractionListener,
    OrderSummaryRecyclerViewAdapter.AddDiscountCodeClickListener,
    OrderSummaryRecyclerViewAdapter.OrderInfoClickListener,
    OrderSummaryRecyclerViewAdapter.EditAdditionsClickListener,
    OrderSummaryRecyclerViewAdapter.RemoveAdditionsClickListener,
    OrderSummaryRecyclerViewAdapter.EditCustomScheduleAdditionClickListener {

    @Inject
    lateinit var dietInfoHelperFeature: DietInfoHelperFeature

    @Inject
    lateinit var firebaseAnalytics: FirebaseAnalytics

    @Inject
    lateinit var appPreferences: AppPreferences

    /**
     * Supplies the delete-confirmation message resource and styles the send-order button in
     * updateSendOrderBottomLayout.
     */
    @Inject
    lateinit var orderSummaryFeature: OrderSummaryFeature

    @Inject
    lateinit var tabLayoutHelperFeature: TabLayoutHelperFeature

    @Inject
    lateinit var errorHandler: ErrorHandler

    @Inject
    lateinit var stringUtils: StringUtils

    @Inject
    lateinit var styleProvider: StyleProvider

    /**
     * Read directly in onRemoveAdditionsEventClicked to capture the entered promo code before the
     * view model clears it.
     */
    @Inject
    lateinit var orderSummaryStore: OrderSummaryStore

    /**
     * Assigned in setupConsentsRecyclerView, which onViewCreated calls before
     * observeOrderSummaryItemChanges. Renders from that observer call submitList on it, so this
     * order of setup must hold.
     */
    private lateinit var consentsAdapter: ConsentsListAdapter

    private val binding by viewBinding { FragmentOrderSummaryBinding.bind(it) }

    /**
     * Holds the orderDietId between navigateToSelectDietOwner and the result listener in
     * setSelectDietOwnerFragmentResultListener. The result bundle carries only the chosen owner,
     * so this field tells the view model which diet it belongs to. It is reset to null after each
     * result.
     */
    private var orderDietIdForDietOwnerSelecting: Long? = null

    /**
     * Built on first access, which is initRecyclerView during onViewCreated, so viewModel can be
     * created by then. viewModel.hasSession() and viewModel.invoiceFormAvailable are read once
     * here, at construction, and are not re-read by this adapter instance. As a lazy property of
     * the fragment, the same adapter instance is kept if the view is recreated.
     */
    private val orderSummaryRecyclerViewAdapter by lazy {
        OrderSummaryRecyclerViewAdapter(
            styleProvider,
            appPreferences,
            this,
            this,
            this,
            this,
            this,
            this,
            viewModel::onDietOwnerInfoClicked,
            NavigateToSelectDietOwnerFunction(this),
            dietInfoHelperFeature,
            orderSummaryFeature,
            { onUrlClicked(it) },
            viewModel::onEmailTermsClicked,
            viewModel::onAccountDisclaimerClicked,
            { viewModel.onMoreDietsDescriptionClicked() },
            viewModel.hasSession(),
            viewModel::onMoreDietsClicked,
            viewModel::onMoreDietsLogInClicked,
            viewModel::onRemoveDietDepositsDescription,
            tabLayoutHelperFeature,
            stringUtils,
            viewModel.invoiceFormAvailable,
            this,
            viewModel::onDietDescriptionClicked,
            { viewModel.onDeliveryDayAdditionsDescriptionClicked(it) },
            ClearPromoCodeFunction(viewModel),
            EditDeliveryAddressFunction(viewModel),
            FormatCurrencyFunction(viewModel),
            OnAlaCarteTabLayoutLeftButtonClickedFunction(viewModel),
            OnAlaCarteTabLayoutRightButtonClickedFunction(viewModel),
            OnAlaCarteTabSelectedFunction(viewModel),
            OnDepositItemClickedFunction(viewModel),
            OnInvoiceCheckboxClickedFunction(viewModel),
            PickupPointNameClickedFunction(viewModel),
            viewModel::payByPointsCheckedChanged
        )
    }

    private val viewModel: OrderSummaryViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Event and UI-state collection starts first, then toolbar, lists, styling and listeners
        // are set up. onScreenInitialized is called only after all of that. The item, order and
        // promo-code observers come last, once both adapters exist.
        observeEvents()
        observeUiState()
        setupConsentsRecyclerView()
        initToolbar()
        initRecyclerView()
        styleViews()
        setupListeners()

        viewModel.onScreenInitialized()

        // Registered on every view creation. Its callback reads orderDietIdForDietOwnerSelecting,
        // which navigateToSelectDietOwner sets before leaving this screen.
        setSelectDietOwnerFragmentResultListener()

        observeOrderSummaryItemChanges()
        observeOrderDataFetchState()
        observePromoCodeDataFetchState()
        sendPageViewFbEvent()
        viewModel.logOrderCheckoutEvents()
        // Sets the required-field hints, configures the NIP input for the country, and attaches
        // the debounced invoice listeners.
        setupInvoiceForm()
    }

    private fun observeEvents() {
        // Collects one-off events from the view model while the view lifecycle scope is alive;
        // launchIn in that scope cancels collection when the view is destroyed. Each branch maps
        // one event to navigation, a dialog, a toast, an analytics call or a visibility change.
        viewModel.eventsFlow.onEach { event ->
            when (event) {
                is OrderSummaryViewModel.OrderSummaryEvent.MakeError -> {
                    errorHandler.makeError(event.error)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToChooseAdditions -> {
                    navigateToChooseAdditions()
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToChooseAdditionsDetailsFragment -> {
                    navigateToChooseAdditionsDetailsFragment(event.chooseAdditionsDetailsFragmentArgs)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToDietConfigurationFragment -> {
                    navigateToDietConfigurationFragment()
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToAlaCarteSelectionFragment -> {
                    navigateToAlaCarteSelectionFragment()
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToOrderFragment -> {
                    navigateToOrderFragment()
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToChooseDeliveryAddress -> {
                    navigateToChooseDeliveryAddress()
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToPickupPointDetails -> {
                    navigateToPickupPointDetails(event.args)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.PopulateInvoiceData -> {
                    populateInvoiceData(event.data)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToLoyaltyProgramRegulations -> {
                    navigateToLoyaltyProgramRegulations(event.htmlContent, event.isPdf)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.ShowSummaryBottomSheet -> {
                    showSummaryBottomSheet()
                }
                is OrderSummaryViewModel.OrderSummaryEvent.SetRootLayoutVisibility -> {
                    // Shows or hides the scroll content and the bottom send-order bar together.
                    // GONE is used so the hidden views take no space.
                    binding.scrollView.visibility =
                        if (event.isVisible) View.VISIBLE else View.GONE
                    binding.sendOrderLayout.root.visibility =
                        if (event.isVisible) View.VISIBLE else View.GONE
                }
                is OrderSummaryViewModel.OrderSummaryEvent.ShowAddedLoyaltyPointsToast -> {
                    showAddedLoyaltyPointsToast(event.addedLoyaltyPoints)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.LogOrderPurchaseEvent -> {
                    logOrderPurchaseEvent(event.eventType, event.paymentType)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToConfirmationFragment -> {
                    navigateToConfirmationFragment(event.orderResult)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.HandleSendOrderError -> {
                    handleSendOrderError(event.exception)
                }
                is OrderSummaryViewModel.OrderSummaryEvent.NavigateToSelectDeliveryMeals -> {
                    navigateToSelectDeliveryMeals()
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun observeUiState() {
        // progressBar and its overlay follow the same flag, so both are shown while work is in
        // progress and both are hidden otherwise.
        viewModel.uiState.onEach { state ->
            binding.progressBar.isVisible = state.isProgressBarVisible
            binding.progressBarOverlay.isGone = !state.isProgressBarVisible
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onPaymentMethodClicked(id: Long) {
        viewModel.selectPaymentMethodItem(id)
    }

    override fun onAddNewDietEventClicked() {
        // null asks for a brand-new diet. onOrderInfoEventClicked passes an existing orderDietId
        // to the same view-model call instead.
        viewModel.onAddNewDietClicked(null)
    }

    override fun onSelectOrderPeriodClicked(orderDietId: Long?) {
        viewModel.onSelectDeliveryDaysClicked(orderDietId)
    }

    override fun onDeleteOrderEventClicked(orderDietId: Long) {
        // No dialog appears while the fragment has no context. The cart item is deleted only from
        // the dialog's confirm callback.
        context?.let { context ->
            AppDialog.makeDialog(
                context,
                context.getString(R.string.dietdeleteDiet),
                context.getString(orderSummaryFeature.deleteOrderMessage),
                styleProvider.mainColor,
                {
                    viewModel.deleteShoppingCartItem(orderDietId)
                }
            )
        }
    }

    override fun onOrderButtonEventClicked() {
        // Checking whether the account already exists suspends, so validation runs in a coroutine
        viewLifecycleOwner.lifecycleScope.launch {
            // Two gating checks run first, each scrolling the list to the top and stopping on
            // failure. The first is validateSendOrder; the second is whether every diet has an
            // owner, which also shows an error.
            val canSendOrder = viewModel.validateSendOrder()
            if (!canSendOrder) {
                binding.recyclerview.smoothScrollToPosition(0)
                return@launch
            }

            val areDietOwnersSelected = viewModel.areDietOwnersSelected()
            if (!areDietOwnersSelected) {
                errorHandler.makeError(R.string.dieterrorsdietOwnerNotSelected)
                binding.recyclerview.smoothScrollToPosition(0)
                return@launch
            }

            // All remaining checks are evaluated before the combined test, so each validator runs
            // even when an earlier one fails. The else-chain then reacts only to the first
            // failure, in this order: additions, delivery period, invoice, user account,
            // agreements, existing account. A failed email check has no branch of its own in that
            // chain.
            val additionsValidationResultWithInvalidData = viewModel.validateAdditions()
            val isDeliveryPeriodCorrect = viewModel.validateOrderPeriods()
            val isEmailCorrect = viewModel.validateEmail()
            val isInvoiceValid = viewModel.validateInvoiceData()
            // Password fields count only when account creation is selected. Both || and &&
            // short-circuit: with the box unchecked, neither password validator runs. If the
            // password fails, the repeat field is not re-validated. Example: password "abc" makes
            // validatePasswordInput return false, so the repeat field keeps whatever error it
            // already had.
            val isUserAccountValid = !viewModel.isCreateAccountSelected() ||
                    (validatePasswordInput() && validateRepeatPasswordInput())
            val areAgreementsCorrect = viewModel.validateAgreements()
            // The order can go ahead only when this returns false, meaning the email is not
            // already tied to an account. true leads to the account-exists dialog.
            val doesUserAccountExists = viewModel.validateUserAccountExists()

            if (additionsValidationResultWithInvalidData.first && isDeliveryPeriodCorrect && isEmailCorrect && isInvoiceValid && isUserAccountValid && areAgreementsCorrect && !doesUserAccountExists) {
                viewModel.sendOrder()
            } else {
                if (!additionsValidationResultWithInvalidData.first) {
                    // second lists the names of additions without delivery days. Only the first
                    // name is quoted in the dialog.
                    displayDialogAfterAdditionsValidation(additionsValidationResultWithInvalidData.second ?: emptyList())
                } else if (!isDeliveryPeriodCorrect) {
                    displayDialogAfterOrderPeriodsValidation()
                } else if (!isInvoiceValid) {
                    // Re-runs per-field validation for every invoice input, setting an error
                    // string or clearing it with null. It then scrolls the page to the top of the
                    // invoice section.
                    getInvoiceFormInputFields().forEach { (key, inputLayout) ->
                        val result = viewModel.validateInvoiceFormField(key, inputLayout)
                        inputLayout.error = result?.let { getString(it) }
                    }
                    val scrollToTop = binding.invoiceDataContainer.top
                    binding.scrollView.smoothScrollTo(0, scrollToTop)
                } else if (!isUserAccountValid) {
                    // Scrolls to the account section, where the password validators have already
                    // set their error texts.
                    val scrollToTop = binding.userAccountContainer.top
                    binding.scrollView.smoothScrollTo(0, scrollToTop)
                } else if (!areAgreementsCorrect) {
                    errorHandler.makeError(R.string.globalerrorsincorrectForm)
                } else if (doesUserAccountExists) {
                    displayAccountExistsDialog()
                }
            }
        }
    }

    override fun onAddDiscountCodeEventClicked(promoCode: String) {
        // The keyboard is hidden even for an empty code, and an empty code does nothing else.
        hideSoftKeyboard()

        if (promoCode.isNotEmpty()) {
            // Resetting the flag lets renderPromoCodeDataFetchState apply the Success of this new
            // request exactly once.
            viewModel.promoCodeFetched = false
            viewModel.resolvePromoCode(promoCode)
        }
    }

    override fun onOrderInfoEventClicked(orderDietId: Long?) {
        viewModel.onAddNewDietClicked(orderDietId)
    }

    override fun onEditAdditionsEventClicked(orderDietId: Long) {
        viewModel.onEditAdditionsClicked(orderDietId)
    }

    private fun navigateToChooseAdditions() {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToChooseAdditionsFragment()
        )
    }

    override fun onRemoveAdditionsEventClicked(additionId: Long, orderDietId: Long?) {
        // The entered code is read from the store before clearPromoCode(false). Totals and user
        // discounts are then recomputed without a promo code, and the same code is resolved again
        // through handlePromoCode. This re-evaluates the discount against the cart without the
        // removed addition.
        val enteredCode = (orderSummaryStore.storeState.value).enteredCode
        viewModel.clearPromoCode(false)
        viewModel.removeAddition(additionId, orderDietId)
        viewModel.countTotalPrice()
        viewModel.calculateUserDiscountValue()
        viewModel.calculateUserDiscountAmountValue()
        viewModel.onRemoveAdditionsEventClicked()
        viewModel.handlePromoCode(enteredCode)
    }

    override fun onEditCustomScheduleAdditionEventClicked(additionId: Long, orderDietId: Long?) {
        viewModel.onEditCustomScheduleAdditionClicked(additionId, orderDietId)
    }

    private fun navigateToChooseAdditionsDetailsFragment(chooseAdditionsDetailsFragmentArgs: ChooseAdditionsDetailsFragmentArgs) {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToChooseAdditionsDetailsFragment(
                chooseAdditionsDetailsFragmentArgs
            )
        )
    }

    private fun navigateToDietConfigurationFragment() {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToDietConfigurationFragment()
        )
    }

    private fun navigateToAlaCarteSelectionFragment() {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToAlaCarteSelectionFragment()
        )
    }

    /**
     * This ends the whole activity with result code RESULT_NAVIGATE_TO_ORDER_FRAGMENT rather than
     * navigating inside this graph.
     */
    private fun navigateToOrderFragment() {
        activity?.apply {
            setResult(OrderActivity.RESULT_NAVIGATE_TO_ORDER_FRAGMENT)
            finish()
        }
    }

    private fun navigateToChooseDeliveryAddress() {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToChooseADeliveryAddressFragment()
        )
    }

    private fun navigateToPickupPointDetails(args: UiPickupPoint) {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToPickupPointDetailsFragment(
                args
            )
        )
    }

    // Returns true while the shopping cart still has items; otherwise closes the activity
    override fun backPressed(): Boolean {
        // isNullOrEmpty covers both missing fragment args and an empty cart. In that case finish()
        // is requested before false is returned.
        if (viewModel.orderSummaryFragmentArgs?.shoppingCart.isNullOrEmpty()) {
            endActivity()
            return false
        } else {
            return true
        }
    }

    private fun initRecyclerView() {
        binding.recyclerview.itemAnimator = NoChangeAnimationItemAnimator()
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerview.adapter = orderSummaryRecyclerViewAdapter
    }

    private fun initToolbar() {
        // The toolbar's right action closes the whole activity, not only this screen.
        binding.toolbar.setOnRightActionClick {
            activity?.finish()
        }
    }

    private fun styleViews() {
        styleProvider.styleToolbar(binding.toolbar)
        styleProvider.styleProgressBar(binding.progressBar)
        styleProvider.styleDrawableWithMainColor(binding.copyDataButtonIcon)
        styleProvider.styleTextViewWithMainColor(binding.copyDataButtonTitle)
        styleProvider.styleCheckBox(binding.createAccountCheckBox)
        // Both ProgressWebViews get a rounded background tinted with the disclaimer color from
        // styleWebViewBackgroundColor.
        styleWebViewBackgroundColor(binding.passwordInfo)
        styleWebViewBackgroundColor(binding.paymentMethodsInfo)
        styleProvider.styleTextInputLayout(binding.addEmailLayout)
        styleProvider.styleButtonColorState(binding.sendOrderLayout.buttonSendOrder)
        styleProvider.styleTextViewWithMainColor(binding.sendOrderLayout.loyaltyPoints)
        styleProvider.styleTextViewWithMainColor(binding.sendOrderLayout.discountedPrice)
        styleProvider.styleDrawableWithMainColor(binding.sendOrderLayout.loyaltyPointsIcon)
    }

    private fun setupListeners() {
        // Receives edited custom-schedule days for an addition. The bundle values are cast
        // directly, so the sender must put a Pair<Long, List<DayAndMultiplier>> under "days" and a
        // Long under "orderDietId".
        setFragmentResultListener("OrderSummaryFragment_REQUEST_KEY") { requestKey, bundle ->
            if (requestKey == "OrderSummaryFragment_REQUEST_KEY") {
                val days = bundle.get("days") as Pair<Long, List<DayAndMultiplier>>
                val orderDietId = bundle.get("orderDietId") as Long
                viewModel.editCustomScheduleAddition(days, orderDietId)
            }
        }

        // Password inputs apply to users without a session, so the debounced listeners are
        // attached only then. With an 800 ms window, each field is validated and its text is
        // passed on: false marks the password field and true marks the repeat field.
        if (!viewModel.hasSession()) {
            binding.passwordInput.requireEditText().afterTextChangedDebounce(
                viewLifecycleOwner.lifecycleScope, 800L
            ) {
                validatePasswordInput()
                viewModel.onPasswordChanged(false, it)
            }

            binding.repeatPasswordInput.requireEditText().afterTextChangedDebounce(
                viewLifecycleOwner.lifecycleScope, 800L
            ) {
                validateRepeatPasswordInput()
                viewModel.onPasswordChanged(true, it)
            }
        }
    }

    private fun observeOrderDataFetchState() {
        observeBy(viewModel.orderDataFetchState, ::renderOrderDataFetchState)
    }

    private fun renderOrderDataFetchState(status: FetchState<UiOrderResult>) {
        // Progress hides the list under the progress bar. Success shows the earned-points toast,
        // logs an OK purchase event with the payment type, and opens confirmation. Error goes
        // through handleSendOrderError. The same steps can also be triggered as separate events in
        // observeEvents.
        when (status) {
            is FetchState.Progress -> {
                viewModel.setProgressBarVisibility(true)
                binding.recyclerview.visibility = View.GONE
            }
            is FetchState.Success -> {
                viewModel.setProgressBarVisibility(false)
                showAddedLoyaltyPointsToast(status.result.addedLoyaltyPoints)
                logOrderPurchaseEvent(FirebaseEventsResult.OK, status.result.paymentType)
                navigateToConfirmationFragment(status.result)
            }
            is FetchState.Error -> {
                handleSendOrderError(status.cause)
                viewModel.setProgressBarVisibility(false)
            }
        }
    }

    private fun showAddedLoyaltyPointsToast(addedLoyaltyPoints: Int) {
        // Zero or negative points show nothing. The count is formatted with the group separators
        // taken from appPreferences.
        if (addedLoyaltyPoints > 0) {
            Toast.makeText(
                requireContext(),
                getString(
                    R.string.loyaltyProgramplusPointsAbbreviation,
                    addedLoyaltyPoints.formatWithGroupSeparators(appPreferences)
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun observeOrderSummaryItemChanges() {
        observeBy(viewModel.orderSummaryItems, ::renderOrderSummaryItemChanges)
    }

    /**
     * Each update function reads its own item types for the fixed views of the layout. The filter
     * below removes those types, plus UiOrderDeliveryCost, UiUserDiscountAmount and
     * UiUserDiscount, so they are not drawn in the RecyclerView as well. UiBottomInfo is excluded
     * only for the payment-info id. UiPayByLoyaltyPoints stays in the list while also feeding the
     * bottom price bar.
     */
    private fun renderOrderSummaryItemChanges(orderSummaryItems: List<UiOrderSummaryItem>) {
        updateInvoiceDataView(orderSummaryItems)
        updateUserAccountView(orderSummaryItems)
        updatePaymentMethodsView(orderSummaryItems)
        updatePaymentOptionsSpinner(orderSummaryItems)
        updateConsentsRecycler(orderSummaryItems)
        updateEmailInputView(orderSummaryItems)
        updateSendOrderBottomLayout(orderSummaryItems)
        orderSummaryRecyclerViewAdapter.submitList(
            orderSummaryItems.filter {
                it !is UiInvoiceData &&
                        it !is UiUserAccount &&
                        it !is ConsentItem.UiAgreement &&
                        it !is UiEmailAddress &&
                        it !is UiPaymentMethod &&
                        it.itemId != OrderSummaryViewModel.PAYMENT_INFO_DELEGATE_ID &&
                        it !is UiOnlinePaymentOptions &&
                        it !is UiButtonNext &&
                        it !is UiOrderDeliveryCost &&
                        it !is UiExpense &&
                        it !is UiOrderSummaryLoyaltyPoints &&
                        it !is UiUserDiscountAmount &&
                        it !is UiUserDiscount
            }
        )
    }

    private fun observePromoCodeDataFetchState() {
        observeBy(viewModel.promoCodeFetchState, ::renderPromoCodeDataFetchState)
    }

    private fun sendPageViewFbEvent() {
        viewModel.sendPageViewOrderCheckoutEvent()
    }

    /**
     * Two view-model flags keep one fetch state from being handled twice. Success is applied once
     * per request, because promoCodeFetched is reset only in onAddDiscountCodeEventClicked. Error
     * is handled once until a new Progress clears promoCodeFetchStateIsCall. Example: two Error
     * emissions in a row show one error, while Progress followed by Error shows it again.
     */
    private fun renderPromoCodeDataFetchState(status: FetchState<UiPromoCodeResult>) {
        when (status) {
            is FetchState.Progress -> {
                viewModel.promoCodeFetchStateIsCall = false
            }
            is FetchState.Success -> {
                if (!viewModel.promoCodeFetched) {
                    viewModel.promoCodeFetched = true
                    viewModel.setPromoCodeResult(status.result)
                    logPromoCodeRedeemEvent()
                }
            }
            is FetchState.Error -> {
                if (!viewModel.promoCodeFetchStateIsCall) {
                    viewModel.promoCodeFetchStateIsCall = true
                    viewModel.handlePromoCodeError()
                    errorHandler.makeError(status.cause)
                }
            }
        }
    }

    private fun endActivity() {
        requireActivity().finish()
    }

    private fun logPromoCodeRedeemEvent() {
        val bundle = Bundle()
        // Logged with an empty bundle, so only the event name records the redemption.
        firebaseAnalytics.logEvent(FirebaseEvents.PROMO_CODE_REDEEM.value, bundle)
    }

    private fun logOrderPurchaseEvent(
        result: FirebaseEventsResult,
        paymentMethod: PaymentType?
    ) {
        // payment_method is stored as null when paymentMethod is null, which is what
        // handleSendOrderError passes.
        val bundle =
            bundleOf("result" to result.name, "payment_method" to paymentMethod?.name)
        firebaseAnalytics.logEvent(FirebaseEvents.ORDER_PURCHASE.value, bundle)
    }

    private fun displayDialogAfterOrderPeriodsValidation() = displayCloseOnlyPopupDialog(
        message = requireContext().getString(R.string.dieterrorschooseOrderPeriod)
    )

    /**
     * textWithNewLine takes the two messages as format arguments to build one body text.
     */
    private fun displayAccountExistsDialog() = displayCloseOnlyPopupDialog(
        title = getString(R.string.useremailAddress),
        message = getString(
            R.string.textWithNewLine,
            getString(R.string.useremailAlreadyUsed),
            getString(R.string.userenterOtherEmailAddress)
        )
    )

    /**
     * String.format inserts the first invalid addition name, wrapped in double quotes, into the
     * template. For ["Soup", "Bread"] only "Soup" appears.
     */
    private fun displayDialogAfterAdditionsValidation(invalidAdditionsNames: List<String>) = displayCloseOnlyPopupDialog(
        title = requireContext().getString(R.string.globalattention),
        message = String.format(
            requireContext().getString(R.string.additionchooseDeliveryDayForAddition),
            "\"${invalidAdditionsNames.first()}\""
        )
    )

    private fun displayCloseOnlyPopupDialog(
        title: String = "",
        message: String
    ) {
        AppDialog.closeOnlyPopup(
            requireContext(),
            title,
            message,
            styleProvider.mainColor
        )
    }

    /**
     * Loyalty regulations reuse the information-clause destination, passing the content string
     * from the event in place of a URL, together with the PDF flag.
     */
    private fun navigateToLoyaltyProgramRegulations(htmlContent: String, isPdf: Boolean) {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToInformationClauseFragment(
                htmlContent,
                isPdf
            )
        )
    }

    private fun setSelectDietOwnerFragmentResultListener() {
        // The owner may be absent, since getParcelable is typed nullable. The view model receives
        // it together with the stored orderDietId, which is then cleared so a later result is not
        // tied to an earlier diet.
        setFragmentResultListener("SelectDietOwnerFragment_ResultKey") { _, bundle ->
            val selectedDietOwner =
                bundle.getParcelable<UiDietOwner?>("SelectDietOwnerFragment_ResultSelectedDietOwnerKey")
            viewModel.onDietOwnerSelected(orderDietIdForDietOwnerSelecting, selectedDietOwner)
            orderDietIdForDietOwnerSelecting = null
        }
    }

    /**
     * Stores the diet id before navigating, then opens the owner picker with that diet's current
     * owner.
     */
    internal fun navigateToSelectDietOwner(orderInfo: UiOrderInfo) {
        orderDietIdForDietOwnerSelecting = orderInfo.orderDietId
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToSelectDietOwnerFragment(
                orderInfo.dietOwner
            )
        )
    }

    private fun updateInvoiceDataView(orderSummaryItems: List<UiOrderSummaryItem>) {
        // Only the first UiInvoiceData is checked, and only for its presence. The form's field
        // values come from PopulateInvoiceData events instead.
        val item = orderSummaryItems.filterIsInstance<UiInvoiceData>().firstOrNull()
        binding.invoiceDataContainer.isVisible = item != null
    }

    private fun setupInvoiceForm() {
        val context = binding.root.context
        // required_template wraps each field label to mark it as required; the same pattern is
        // used for the password and email hints.
        binding.companyNameInput.hint = context.getString(
            R.string.required_template,
            context.getString(R.string.usercompanyNameUserName)
        )

        binding.nipNumberInput.hint = context.getString(
            R.string.required_template,
            context.getString(R.string.usernip)
        )

        binding.cityInput.hint = context.getString(
            R.string.required_template,
            context.getString(R.string.addresscityTown)
        )

        binding.postCodeInput.hint = context.getString(
            R.string.required_template,
            context.getString(R.string.addresspostcode)
        )

        binding.addressInput.hint = context.getString(
            R.string.required_template,
            context.getString(R.string.useraddress)
        )

        // NIP input: for countryCode "pl" it uses a numeric keyboard with at most 10 characters;
        // otherwise free text up to 50. Example: any other country code allows letters, up to 50
        // characters.
        val (inputType, filters) = if (viewModel.countryCode != "pl") {
            InputType.TYPE_CLASS_TEXT to arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        } else {
            InputType.TYPE_CLASS_NUMBER to arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        }

        binding.nipNumberEditText.inputType = inputType
        binding.nipNumberEditText.filters = filters

        setupInvoiceFormInputListeners()
    }

    private fun setupInvoiceFormInputListeners() {
        // Each invoice field listens with a 1000 ms debounce. It first pushes its text to the view
        // model and then validates, so validation sees the updated value. The returned resource id
        // becomes the error text, and null clears it.
        val inputFields = getInvoiceFormInputFields()

        binding.copyInvoiceDataButton.setOnClickListener {
            viewModel.onCopyInvoiceDataClicked()
        }

        inputFields.forEach { (type, inputLayout) ->
            inputLayout.requireEditText().afterTextChangedDebounce(
                viewLifecycleOwner.lifecycleScope,
                1000L
            ) {
                viewModel.updateInvoiceFormField(type, inputLayout.getInputText())
                val result = viewModel.validateInvoiceFormField(type, inputLayout)
                inputLayout.error = result?.let { getString(it) }
            }
        }
    }

    /**
     * associateWith runs over every enum value, and the when is an expression, so it must be
     * exhaustive. Adding a UiInvoiceDataInputType will not compile until it is mapped to an input
     * here. Both the listeners and the send-order error path use this map.
     */
    private fun getInvoiceFormInputFields() =
        UiInvoiceDataInputType.values().associateWith { type ->
            when (type) {
                UiInvoiceDataInputType.COMPANY_NAME -> binding.companyNameInput
                UiInvoiceDataInputType.NIP_NUMBER -> binding.nipNumberInput
                UiInvoiceDataInputType.CITY -> binding.cityInput
                UiInvoiceDataInputType.POST_CODE -> binding.postCodeInput
                UiInvoiceDataInputType.ADDRESS -> binding.addressInput
            }
        }

    private fun populateInvoiceData(invoiceData: UiInvoiceData) {
        // Fills the five inputs from an event. Whether the container is visible is still decided
        // by updateInvoiceDataView from the item list.
        binding.companyNameInput.setInputText(invoiceData.companyName)
        binding.nipNumberInput.setInputText(invoiceData.nipNumber)
        binding.cityInput.setInputText(invoiceData.city)
        binding.postCodeInput.setInputText(invoiceData.postCode)
        binding.addressInput.setInputText(invoiceData.address)
    }

    private fun styleWebViewBackgroundColor(webView: ProgressWebView) {
        // mutate() gives this view its own drawable state, so tinting and changing the corner
        // radius do not alter other users of the same resource. If the resource cannot be loaded,
        // the view keeps its current background. The cast requires the resource to be a
        // GradientDrawable.
        val background = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.progress_web_view_background_round_corners
        )?.mutate() ?: return
        background.setTint(styleProvider.disclaimerColor)
        (background as GradientDrawable).cornerRadius = getDp(8f)
        webView.background = background
    }

    private fun updateUserAccountView(orderSummaryItems: List<UiOrderSummaryItem>) {
        // Re-run on every item emission. Password views and the checkbox follow the first
        // UiUserAccount and are hidden when none is present. The checkbox click only notifies the
        // view model; the checked state shown is always set from the emitted item.
        val userAccount = orderSummaryItems.filterIsInstance<UiUserAccount>().firstOrNull()

        binding.userAccountContainer.isVisible = userAccount != null
        binding.passwordInfo.isVisible =
            userAccount != null && userAccount.createAccountCheckboxSelected
        binding.passwordInfo.setContentCenter(userAccount?.passwordInfo?.get(requireContext()) ?: "")
        binding.passwordInfo.stopLoading()
        binding.passwordInput.isVisible =
            userAccount != null && userAccount.createAccountCheckboxSelected
        binding.repeatPasswordInput.isVisible =
            userAccount != null && userAccount.createAccountCheckboxSelected
        binding.passwordInput.hint = binding.root.context.getString(
            R.string.required_template,
            binding.root.context.getString(R.string.passwordpassword)
        )
        binding.repeatPasswordInput.hint = binding.root.context.getString(
            R.string.required_template,
            binding.root.context.getString(R.string.passwordrepeatPassword)
        )

        binding.createAccountCheckBox.isChecked =
            userAccount != null && userAccount.createAccountCheckboxSelected
        binding.createAccountCheckBox.isVisible =
            userAccount != null && userAccount.createAccountCheckboxVisible
        binding.createAccountCheckBox.setOnClickListener {
            viewModel.onCreateAccountCheckboxClicked()
        }

        // Points are highlighted only while account creation is checked. With no account item the
        // points are 0, which hides the marketing layout in setLoyaltyPointsText.
        setLoyaltyPointsText(
            userAccount != null && userAccount.createAccountCheckboxSelected,
            userAccount?.createAccountLoyaltyPoints ?: 0
        )
    }

    private fun validatePasswordInput(): Boolean {
        val password = binding.passwordInput.getInputText()
        val repeatPassword = binding.repeatPasswordInput.getInputText()
        // Characters counted as special for the password rule. One match anywhere in the password
        // is enough.
        val specialChars = Regex("[!@#$%^&*(),.<>?/\\[\\]{}|:;'\"\\-_+=]")
        // Checks run in order and the first failure wins: blank, fewer than 8 characters, no
        // digit, then no special character. Examples: "abcdefgh" gives the digit error, "abcdefg1"
        // gives the special-character error, and "abcdef1!" passes.
        val error = when {
            password.isBlank() ->
                getString(R.string.globalerrorsinputRequired)
            password.length < 8 ->
                getString(R.string.passworderrorsminChars)
            password.any { it.isDigit() } ->
                if (specialChars.find(password) == null) {
                    getString(R.string.passworderrorsspecialChar)
                } else {
                    null
                }
            else -> getString(R.string.passworderrorsdigit)
        }
        // When the two fields now match, any old mismatch error on the repeat field is cleared
        // here. The password listener calls only this validator, so validateRepeatPasswordInput is
        // not re-run when the password changes.
        if (password == repeatPassword) {
            binding.repeatPasswordInput.error = null
        }
        binding.passwordInput.error = error
        return error == null
    }

    private fun validateRepeatPasswordInput(): Boolean {
        val password = binding.passwordInput.getInputText()
        val repeatPassword = binding.repeatPasswordInput.getInputText()
        // A blank repeat field is reported before a mismatch. Equality is checked against the
        // password text as it is now.
        val error = when {
            repeatPassword.isBlank() ->
                getString(R.string.globalerrorsinputRequired)
            password != repeatPassword ->
                getString(R.string.passworderrorspasswordMustBeEqual)
            else -> null
        }
        binding.repeatPasswordInput.error = error
        return error == null
    }

    private fun setLoyaltyPointsText(
        createAccountChecked: Boolean,
        loyaltyPoints: Int
    ) {
        val isLoyaltyProgramEnabled =
            viewModel.isLoyaltyProgramEnabled()
        // The marketing row is shown only when the loyalty program is enabled and more than zero
        // points would be granted.
        binding.marketingLoyaltyPointsLayout.isVisible =
            isLoyaltyProgramEnabled && loyaltyPoints > 0

        val pointsColor = if (createAccountChecked) {
            styleProvider.mainColor
        } else {
            styleProvider.disabledViewTextColor
        }

        // LinkMovementMethod lets the ClickableSpan on the regulations phrase receive taps.
        binding.marketingLoyaltyPointsText.movementMethod =
            LinkMovementMethod.getInstance()
        // The points text is drawn in the computed color and the black font, followed by a space
        // and the clickable regulations phrase in the main color. getFont is non-null asserted, so
        // the font resource must exist.
        binding.marketingLoyaltyPointsText.text = Spanny(
            getString(
                R.string.loyaltyProgramplusPointsAbbreviation,
                loyaltyPoints.formatWithGroupSeparators(appPreferences)
            ),
            ForegroundColorSpan(pointsColor),
            CustomTypefaceSpan(
                ResourcesCompat.getFont(requireContext(), R.font.black)!!
            )
        ).append(" ").append(
            getString(R.string.loyaltyPrograminLoyaltyProgram),
            ClickableSpan(true) {
                viewModel.onLoyaltyProgramRegulationsClicked()
            },
            ForegroundColorSpan(styleProvider.mainColor)
        )

        // The icon takes the same main or disabled color as the points text.
        binding.marketingLoyaltyPointsIcon.imageTintList = ColorStateList.valueOf(pointsColor)
    }

    private fun updatePaymentMethodsView(orderSummaryItems: List<UiOrderSummaryItem>) {
        // Each method card is matched to its item by a fixed view-model id. A method missing from
        // the list leaves its card hidden.
        val paymentMethodsItems = orderSummaryItems.filterIsInstance<UiPaymentMethod>()
        val onlineMethod =
            paymentMethodsItems.firstOrNull { it.itemId == OrderSummaryViewModel.ONLINE_PAYMENT_ID }
        val cashMethod =
            paymentMethodsItems.firstOrNull { it.itemId == OrderSummaryViewModel.CASH_PAYMENT_ID }
        val bankTransferMethod =
            paymentMethodsItems.firstOrNull { it.itemId == OrderSummaryViewModel.WIRE_TRANSFER_ID }
        // Bottom info item that carries the payment methods description
        val info =
            orderSummaryItems.filterIsInstance<UiBottomInfo>().firstOrNull { it.itemId == OrderSummaryViewModel.PAYMENT_INFO_DELEGATE_ID }

        // Hidden when the description is null or blank; the WebView then gets empty content.
        binding.paymentMethodsInfo.isVisible = !info?.description.isNullOrBlank()
        binding.paymentMethodsInfo.setContentCenter(info?.description ?: "")
        binding.paymentMethodsInfo.stopLoading()

        binding.onlinePayment.isVisible = onlineMethod?.isVisible ?: false
        // Card clicks go through onPaymentMethodClicked, the same path the adapter's payment
        // clicks use.
        binding.onlinePayment.setOnClickListener {
            onPaymentMethodClicked(OrderSummaryViewModel.ONLINE_PAYMENT_ID)
        }
        binding.cashPayment.isVisible = cashMethod?.isVisible ?: false
        binding.cashPayment.setOnClickListener {
            onPaymentMethodClicked(OrderSummaryViewModel.CASH_PAYMENT_ID)
        }
        binding.bankTransferPayment.isVisible = bankTransferMethod?.isVisible ?: false
        binding.bankTransferPayment.setOnClickListener {
            onPaymentMethodClicked(OrderSummaryViewModel.WIRE_TRANSFER_ID)
        }

        // The selected card gets a 2 dp stroke in the main color and the others get 1 dp black.
        // All three are set on every render, so only the checked one stands out.
        binding.onlinePaymentCard.apply {
            if (onlineMethod?.isChecked == true) {
                strokeColor = styleProvider.mainColor
                strokeWidth = getDp(2)
            } else {
                strokeColor = getColor(R.color.black)
                strokeWidth = getDp(1)
            }
        }
        binding.cashCard.apply {
            if (cashMethod?.isChecked == true) {
                strokeColor = styleProvider.mainColor
                strokeWidth = getDp(2)
            } else {
                strokeColor = getColor(R.color.black)
                strokeWidth = getDp(1)
            }
        }
        binding.bankTransferCard.apply {
            if (bankTransferMethod?.isChecked == true) {
                strokeColor = styleProvider.mainColor
                strokeWidth = getDp(2)
            } else {
                strokeColor = getColor(R.color.black)
                strokeWidth = getDp(1)
            }
        }

        // The logo is chosen from the company's configured operator, and both PRZELEWY24 variants
        // share one logo. An operator without a mapping falls to else, which leaves the current
        // image unchanged.
        val paymentOperator = appPreferences.companyStorage.paymentOperator
        val paymentOperatorLogoResId = when (paymentOperator) {
            OnlinePaymentOperator.TPAY -> R.drawable.logo_tpay
            OnlinePaymentOperator.BLUE_MEDIA -> R.drawable.logo_blue_media
            OnlinePaymentOperator.PRZELEWY24, OnlinePaymentOperator.PRZELEWY24MARKETPLACE -> R.drawable.logo_przelewy24
            OnlinePaymentOperator.ADYEN -> R.drawable.logo_adyen
            OnlinePaymentOperator.MOLLIE -> R.drawable.logo_mollie
            OnlinePaymentOperator.STRIPE -> R.drawable.logo_stripe
            OnlinePaymentOperator.ALLINPAY -> R.drawable.logo_allinpay
            OnlinePaymentOperator.TAP -> R.drawable.logo_tap
            OnlinePaymentOperator.KEVIN -> R.drawable.logo_kevin
            OnlinePaymentOperator.PAYMENNT -> R.drawable.logo_paymennt
            OnlinePaymentOperator.THAWANI -> R.drawable.logo_thawani
            OnlinePaymentOperator.PAYMOB -> R.drawable.logo_paymob
            OnlinePaymentOperator.AREEBA -> R.drawable.logo_areeba
            OnlinePaymentOperator.VIPPS -> R.drawable.logo_vipps
            OnlinePaymentOperator.TELR -> R.drawable.logo_telr
            OnlinePaymentOperator.COMGATE -> R.drawable.logo_comgate
            OnlinePaymentOperator.VIVA -> R.drawable.logo_viva
            OnlinePaymentOperator.MONTONIO -> R.drawable.logo_montonio
            else -> null
        }

        if (paymentOperatorLogoResId != null) {
            binding.paymentOperatorLogo.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), paymentOperatorLogoResId)
            )
        }
    }

    private fun updatePaymentOptionsSpinner(orderSummaryItems: List<UiOrderSummaryItem>) {
        val paymentOptions =
            orderSummaryItems.filterIsInstance<UiOnlinePaymentOptions>().firstOrNull()
        // Visibility is applied before the early return. The spinner itself is set up only when
        // stripePaymentCards is non-null.
        binding.paymentOptionView.isVisible = paymentOptions?.isVisible ?: false

        val stripePaymentCards = paymentOptions?.stripePaymentCards ?: return

        val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the same stripePaymentCards list that the adapter below is
                // built from, so positions match.
                viewModel.onOnlinePaymentSpinnerItemSelected(stripePaymentCards[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The listener is detached while the adapter and selection are replaced, and is attached
        // again only as the last step.
        binding.spinner.onItemSelectedListener = null

        val context = binding.root.context
        val paymentOptionsAdapter = SpinnerOnlinePaymentOptionsAdapter(context, stripePaymentCards)

        // The open arrow is hidden when there is at most one card to choose from.
        binding.icOpenSpinnerImage.isGone = stripePaymentCards.size <= 1
        binding.spinner.adapter = paymentOptionsAdapter
        // The asterisk after the label marks the payment option as required.
        binding.spinnerHeader.text = Spanny()
            .append(getString(R.string.orderpaymentOption))
            .append("*")
        styleProvider.styleTextViewWithMainColor(binding.spinnerHeader)
        styleProvider.styleDrawableWithMainColor(binding.icOpenSpinnerImage)
        // Restores the card flagged isSelected. With none flagged, indexOfFirst returns -1 and no
        // selection is set, so the spinner keeps its default position.
        val selectedPosition = stripePaymentCards.indexOfFirst { it.isSelected }
        if (selectedPosition != -1) binding.spinner.setSelection(selectedPosition)

        binding.spinner.onItemSelectedListener = itemSelectedListener
    }

    private fun setupConsentsRecyclerView() {
        // Without a context nothing is set up here.
        val context = context ?: return

        // Three factories, one for each consent view-holder kind: logo, agreement and confirm
        // button. Agreement checkbox clicks, loyalty-regulation links and URL taps go to the view
        // model or onUrlClicked. The confirm button receives a no-op action.
        consentsAdapter = ConsentsListAdapter(
            {
                val binding =
                    ItemConsentLogoBinding.inflate(LayoutInflater.from(it.context), it, false)
                ConsentLogoViewHolder(binding)
            },
            {
                val binding =
                    ItemConsentAgreementBinding.inflate(LayoutInflater.from(it.context), it, false)
                ConsentAgreementViewHolder(
                    binding,
                    styleProvider,
                    context,
                    appPreferences,
                    { viewModel.onAgreementCheckboxClicked(it) },
                    {
                        viewModel.onLoyaltyProgramRegulationsClicked()
                    },
                    {
                        onUrlClicked(it)
                    }
                )
            },
            {
                val binding = ItemConsentConfirmButtonBinding.inflate(
                    LayoutInflater.from(
                        it.context
                    ), it, false
                )
                ConsentConfirmButtonViewHolder(
                    binding,
                    styleProvider,
                    context,
                    {}
                )
            }
        )
        binding.consentsRecyclerView.adapter = consentsAdapter
        binding.consentsRecyclerView.itemAnimator = null
    }

    private fun updateConsentsRecycler(orderSummaryItems: List<UiOrderSummaryItem>) {
        // Only agreement items are passed to this adapter. With none, the list is GONE and
        // submitList is not called, so the adapter keeps its previous items.
        val consentItems = orderSummaryItems.filterIsInstance<ConsentItem.UiAgreement>()
        if (consentItems.isEmpty()) {
            binding.consentsRecyclerView.visibility = View.GONE
        } else {
            binding.consentsRecyclerView.visibility = View.VISIBLE
            consentsAdapter.submitList(consentItems)
        }
    }

    private fun updateEmailInputView(orderSummaryItems: List<UiOrderSummaryItem>) {
        val emailInput = orderSummaryItems.filterIsInstance<UiEmailAddress>().firstOrNull()
        // A missing email item counts as hidden.
        val visible = emailInput?.isVisible ?: false

        binding.addEmailLayout.isVisible = visible
        if (visible) {
            if (emailInput != null) {
                checkEmailInputError(emailInput, binding.addEmailLayout)
            }
            binding.addEmailLayout.hint = getString(
                R.string.required_template,
                getString(R.string.useremailAddress)
            )
            // While visible, each render attaches a text listener with a 500 ms debounce that
            // forwards the typed text to onEmailInputTextChanged.
            binding.addEmailLayout.requireEditText().afterTextChangedDebounce(
                viewLifecycleOwner.lifecycleScope,
                500L
            ) {
                viewModel.onEmailInputTextChanged(it)
            }
        }
    }

    private fun checkEmailInputError(
        item: UiEmailAddress,
        addEmailLayout: TextInputLayout
    ) {
        // The error type picks the message. Required and InvalidInput enable the error line with
        // their own texts; any other value, including null, turns it off.
        when (item.error) {
            is EmailInputError.Required -> {
                addEmailLayout.isErrorEnabled = true
                addEmailLayout.error = getString(R.string.globalerrorsinputRequired)
            }
            is EmailInputError.InvalidInput -> {
                addEmailLayout.isErrorEnabled = true
                addEmailLayout.error = getString(R.string.globalerrorserrorInvalidData)
            }
            else -> {
                addEmailLayout.isErrorEnabled = false
                addEmailLayout.error = ""
            }
        }
    }

    private fun onUrlClicked(url: String) {
        // When getUrlInfo returns null nothing opens. Otherwise its result is passed on as the
        // isPdf flag.
        UrlHelper.getUrlInfo(url)?.let { navigateToInformationClauseFragment(url, it) }
    }

    private fun navigateToInformationClauseFragment(url: String, isPdf: Boolean) {
        val directions =
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToInformationClauseFragment(
                url,
                isPdf
            )
        findNavController().safeNavigate(directions)
    }

    private fun updateSendOrderBottomLayout(orderSummaryItems: List<UiOrderSummaryItem>) {
        // A tap anywhere on the bottom bar goes to onSendOrderLayoutClicked. The header gets an
        // info icon, tinted in the main color, after its label and a space.
        binding.sendOrderLayout.root.setOnClickListener {
            viewModel.onSendOrderLayoutClicked()
        }

        binding.sendOrderLayout.orderPriceHeader.text =
            Spanny(getString(R.string.ordertoPay))
                .append(getString(R.string.whiteSpace))
                .append(
                    "",
                    CenteredImageSpan(
                        requireContext(),
                        R.drawable.ic_info,
                        colorFilter = styleProvider.mainColor
                    )
                )

        val userLoyaltyPointsItem =
            orderSummaryItems.filterIsInstance<UiOrderSummaryLoyaltyPoints>().firstOrNull()
        // The points row and its icon are shown only when a UiOrderSummaryLoyaltyPoints item
        // exists; the text falls back to 0.
        binding.sendOrderLayout.loyaltyPoints.apply {
            isVisible = userLoyaltyPointsItem != null
            val points = userLoyaltyPointsItem?.points ?: 0
            text = context.getString(
                R.string.loyaltyProgramplusPointsAbbreviation,
                points.formatWithGroupSeparators(appPreferences)
            )
        }

        binding.sendOrderLayout.loyaltyPointsIcon.isVisible = userLoyaltyPointsItem != null

        // Every displayed total adds both refundable deposit amounts to the price. A missing
        // UiExpense makes all three values zero and hides the price.
        val expense = orderSummaryItems.filterIsInstance<UiExpense>().firstOrNull()
        val totalPrice = expense?.totalPrice ?: BigDecimal.ZERO
        val refundableOrderDepositsPrice = expense?.refundableOrderDepositsPrice ?: BigDecimal.ZERO
        val refundableDietsDepositsPrice = expense?.refundableDietsDepositsPrice ?: BigDecimal.ZERO

        // When an old price is present, the same deposits are added and the result is scaled,
        // formatted and struck through. Example: oldPrice 120 and deposits of 10 and 5 give 135
        // crossed out, next to a total of 100 + 15 = 115.
        val oldTotalPrice: Spanny? = expense?.oldPrice?.let { oldPrice ->
            val oldTotalPrice = oldPrice
                .add(refundableOrderDepositsPrice)
                .add(refundableDietsDepositsPrice)
                .defaultPriceScale()
            val formattedString = oldTotalPrice.formatCurrency(appPreferences)
            Spanny(formattedString).apply {
                setSpan(StrikethroughSpan(), 0, formattedString.length, 0)
            }
        }
        val newTotalPrice = totalPrice
            .add(refundableOrderDepositsPrice)
            .add(refundableDietsDepositsPrice)
            .defaultPriceScale()
            .formatCurrency(appPreferences)

        val payByPointsItem = orderSummaryItems.filterIsInstance<UiPayByLoyaltyPoints>().firstOrNull()
        val priceWithoutLoyaltyPoints = payByPointsItem?.priceWithoutPoints ?: BigDecimal.ZERO
        val loyaltyPointsValue = payByPointsItem?.pointsAsRealCurrency ?: BigDecimal.ZERO
        // With pay-by-points checked, the points' currency value is subtracted from the price
        // without points, floored at zero, and the deposits are added back. Example: 100 − 30 =
        // 70, plus 15 in deposits gives 85. If the points were worth 120, the result is floored to
        // 0 and 15 is shown. When unchecked, the value is null.
        val newTotalPriceWithLoyaltyPoints = priceWithoutLoyaltyPoints
            .subtract(loyaltyPointsValue)
            .coerceAtLeast(BigDecimal.ZERO)
            .add(refundableOrderDepositsPrice)
            .add(refundableDietsDepositsPrice)
            .formatCurrency(appPreferences)
            .takeIf { payByPointsItem?.isPayByPointsChecked == true }

        // The price before points plus deposits (115 in that example), struck through below when
        // present. It is null when pay-by-points is unchecked or when priceWithoutPoints is null.
        val oldTotalPriceWithLoyaltyPoints =
            payByPointsItem?.priceWithoutPoints
                ?.add(refundableOrderDepositsPrice)
                ?.add(refundableDietsDepositsPrice)
                ?.formatCurrency(appPreferences)
                .takeIf { payByPointsItem?.isPayByPointsChecked == true }
        val oldTotalPriceSpanny = oldTotalPriceWithLoyaltyPoints?.takeIf { it.isNotBlank() }?.let { oldPrice ->
            Spanny(oldPrice).apply {
                setSpan(StrikethroughSpan(), 0, oldPrice.length, 0)
            }
        }

        binding.sendOrderLayout.discountedPrice.apply {
            isVisible = expense != null
            // The pay-by-points price, when present, is shown instead of the plain total.
            text = newTotalPriceWithLoyaltyPoints ?: newTotalPrice
        }

        binding.sendOrderLayout.oldTotalPrice.apply {
            // The struck-through pre-points price, when present, is shown instead of the old
            // expense price.
            isVisible = oldTotalPrice != null || oldTotalPriceWithLoyaltyPoints != null
            text = oldTotalPriceSpanny ?: oldTotalPrice
        }

        val buttonNext = orderSummaryItems.filterIsInstance<UiButtonNext>().firstOrNull()
        binding.sendOrderLayout.buttonSendOrder.apply {
            // orderSummaryFeature styles the button first. The click listener is attached only
            // while the button is enabled, and a disabled button does not deliver clicks.
            orderSummaryFeature.handleButtonNextInfo(this, requireContext())
            isEnabled = buttonNext != null && buttonNext.isEnabled
            if (isEnabled) {
                setOnClickListener {
                    onOrderButtonEventClicked()
                }
            }
        }
    }

    private fun showSummaryBottomSheet() {
        // Shown through childFragmentManager, so the sheet belongs to this fragment.
        OrderSummaryBottomSheetFragment
            .showNewInstance(childFragmentManager)
    }

    private fun navigateToConfirmationFragment(orderResult: UiOrderResult) {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections
                .actionOrderSummaryFragmentToConfirmationFragment(orderResult)
        )
    }

    /**
     * Switches the screen to an error state. It hides the progress bar, clears the list, and hides
     * the scroll content and the bottom bar. It also logs an ERROR purchase event without a
     * payment method, reports the exception, and shows the send-failed message with an error icon
     * in errorView.
     */
    private fun handleSendOrderError(exception: Throwable) {
        viewModel.setProgressBarVisibility(false)
        orderSummaryRecyclerViewAdapter.submitList(emptyList())
        binding.scrollView.visibility = View.GONE
        logOrderPurchaseEvent(FirebaseEventsResult.ERROR, null)
        errorHandler.makeError(exception)
        binding.sendOrderLayout.root.visibility = View.GONE
        binding.errorView.setMessage(
            R.string.ordererrorssendOrderFailed,
            ErrorViewIcon.ERROR
        )
    }

    private fun navigateToSelectDeliveryMeals() {
        findNavController().safeNavigate(
            OrderSummaryFragmentDirections.actionOrderSummaryFragmentToSelectDeliveryMealsFragment()
        )
    }
}
