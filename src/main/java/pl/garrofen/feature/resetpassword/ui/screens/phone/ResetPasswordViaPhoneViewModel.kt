/*
 * Drives a reset-password-by-phone screen: it loads calling codes for a picker, validates the
 * typed number, and on the next button asks a provider which user caterings match the code and
 * number. That list goes to a resolver that chooses one of three outcomes: send an SMS reset link
 * for one user id, show a catering list, or open the confirmation screen directly. The view learns
 * results through LiveData, with SingleLiveEvents for dialogs and navigation. The BuildConfig flag
 * MULTIPLE_CATERINGS switches each network call between its catalog and plain variant, and every
 * subscription is held in one CompositeDisposable disposed in onCleared.
 */
package pl.garrofen.feature.resetpassword.ui.screens.phone

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import java.util.Locale
import javax.inject.Inject
import pl.garrofen.BuildConfig
import pl.garrofen.R
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.ui.data.UiCallingCode
import pl.garrofen.base.ui.error.resolveErrorMessage
import pl.garrofen.base.ui.string.RString
import pl.garrofen.base.ui.viewmodel.SingleLiveEvent
import pl.garrofen.feature.common.callingcode.CallingCodesSorter
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.login.ui.NoCateringsForUserException
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering
import pl.garrofen.feature.resetpassword.ui.screens.SendLinkToResetPasswordProvider
import pl.garrofen.feature.resetpassword.ui.utils.ResetPasswordNextStepResolver
import pl.garrofen.utils.getLocale
import pl.garrofen.utils.nullIfBlank
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

@HiltViewModel
class ResetPasswordViaPhoneViewModel @Inject constructor(
    private val phoneNumberValidator: PhoneNumberValidator,
    private val callingCodesProvider: CallingCodesProvider,
    private val resetPasswordViaPhoneProvider: ResetPasswordViaPhoneProvider,
    private val sendLinkToResetPasswordProvider: SendLinkToResetPasswordProvider,
    private val nextStepResolver: ResetPasswordNextStepResolver,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Set only by onCallingCodeSelected; the fetch result does not store its preselected code
     * here, so the view must report a selection before the next button is used, or checkNotNull in
     * onNextButtonClicked throws.
     */
    private var selectedCallingCode: UiCallingCode? = null

    private val _callingCodesFetchState = MutableLiveData<FetchState<CallingCodeSuccessData>>()
    val callingCodesFetchState: LiveData<FetchState<CallingCodeSuccessData>>
        get() = _callingCodesFetchState

    private val _isButtonLoading = MutableLiveData<Boolean>()
    val isButtonLoading: LiveData<Boolean>
        get() = _isButtonLoading

    /**
     * Starts false so the button stays off until some input passes validation.
     */
    private val _isButtonEnabled = MutableLiveData<Boolean>(false)
    val isButtonEnabled: LiveData<Boolean>
        get() = _isButtonEnabled

    private val _phoneInputErrorMessage = MutableLiveData<RString>()
    val phoneInputErrorMessage: LiveData<RString>
        get() = _phoneInputErrorMessage

    private val _showErrorDialog = SingleLiveEvent<RString>()
    val showErrorDialog: LiveData<RString>
        get() = _showErrorDialog

    private val _navigateToCateringList = SingleLiveEvent<List<UiUserCatering>>()
    val navigateToCateringList: LiveData<List<UiUserCatering>>
        get() = _navigateToCateringList

    private val _navigateToResetPasswordConfirmation = SingleLiveEvent<Unit>()
    val navigateToResetPasswordConfirmation: LiveData<Unit>
        get() = _navigateToResetPasswordConfirmation

    /**
     * Holds the text from the last onPhoneInputChanged call and is sent as typed; the calling code
     * travels as a separate argument.
     */
    private var enteredPhoneNumber: String = ""

    fun onViewCreated(context: Context) {
        // When the context yields no locale the fetch is skipped and callingCodesFetchState keeps
        // no value.
        val currentLocale = context.getLocale() ?: return
        fetchCallingCodes(currentLocale)
    }

    private fun fetchCallingCodes(appLocale: Locale) {
        // postValue rather than value, so this state can be set from whatever thread the provider
        // calls back on.
        _callingCodesFetchState.postValue(FetchState.Progress())
        // The branches differ only in the provider call; taking first() as the preselected code
        // needs a non-empty sorted list, since first() throws on an empty one.
        val disposable = if (BuildConfig.MULTIPLE_CATERINGS) {
            callingCodesProvider.getWithCatalog().subscribeBy(
                onError = { it.resolveErrorMessage().handleCallingCodesError() },
                onSuccess = {
                    val callingCodes = CallingCodesSorter.getSortedByLocale(it, appLocale)
                    val successData = CallingCodeSuccessData(callingCodes, callingCodes.first())
                    _callingCodesFetchState.postValue(FetchState.Success(successData))
                }
            )
        } else {
            callingCodesProvider.get().subscribeBy(
                onError = { it.resolveErrorMessage().handleCallingCodesError() },
                onSuccess = {
                    val callingCodes = CallingCodesSorter.getSortedByLocale(it, appLocale)
                    val successData = CallingCodeSuccessData(callingCodes, callingCodes.first())
                    _callingCodesFetchState.postValue(FetchState.Success(successData))
                }
            )
        }
        // Tracked so onCleared can cancel a fetch still in flight.
        compositeDisposable += disposable
    }

    fun onPhoneInputChanged(inputText: String) {
        enteredPhoneNumber = inputText
        // The validator returns null for a valid number and a message otherwise, so a message both
        // shows under the field and disables the button.
        _phoneInputErrorMessage.value = phoneNumberValidator.validate(inputText)
        _isButtonEnabled.value = _phoneInputErrorMessage.value == null
    }

    fun onCallingCodeSelected(code: UiCallingCode) {
        selectedCallingCode = code
    }

    fun onNextButtonClicked() {
        // Cleared on every error path, when the catering list is shown, and after the SMS call;
        // the resolver's direct-confirmation branch leaves it unchanged.
        _isButtonLoading.value = true
        // The same catering code goes to the single-catering reset call and to the resolver in
        // both modes.
        val cateringCode = "eat2befit".nullIfBlank()
        val disposable = if (BuildConfig.MULTIPLE_CATERINGS) {
            // In catalog mode errors go through handleResetPasswordError, which also maps
            // NoCateringsForUserException to the not-linked message.
            resetPasswordViaPhoneProvider.resetWithCatalog(
                checkNotNull(selectedCallingCode).countryCallingCode,
                enteredPhoneNumber
            ).subscribeBy(
                onError = { it.handleResetPasswordError() },
                onSuccess = { it.handleUserCateringsResponse(cateringCode) }
            )
        } else {
            // Single-catering mode sends the catering code with the request; its inline error
            // handler maps only NotFoundException to the not-linked message and resolves anything
            // else generically.
            resetPasswordViaPhoneProvider.reset(
                checkNotNull(selectedCallingCode).countryCallingCode,
                enteredPhoneNumber,
                cateringCode
            ).subscribeBy(
                onError = {
                    _isButtonLoading.value = false
                    _showErrorDialog.value = if (it is ApiException.NotFoundException) {
                        RString.res(R.string.passworderrorsaccountNotLinkedWithPhoneNumber)
                    } else {
                        it.resolveErrorMessage()
                    }
                },
                onSuccess = { it.handleUserCateringsResponse(cateringCode) }
            )
        }
        compositeDisposable += disposable
    }

    /**
     * Without a distinct JVM name this extension and the member below would both compile to a
     * method taking a List and a String, which clashes.
     */
    @JvmName("handleUserCateringsResponseOfList")
    private fun List<UiUserCatering>.handleUserCateringsResponse(cateringCode: String?) =
        handleUserCateringsResponse(this, cateringCode)

    /**
     * The resolver gets three callbacks in order: one taking a user id that starts the SMS
     * request, one taking a caterings list for the picker screen, and one with no argument that
     * opens confirmation; which runs is the resolver's choice.
     */
    private fun handleUserCateringsResponse(
        userCaterings: List<UiUserCatering>,
        cateringCode: String?
    ) = nextStepResolver.resolve(
        userCaterings,
        cateringCode,
        { sendSmsWithLinkToResetPassword(it) },
        {
            _isButtonLoading.value = false
            navigateToCateringList(it)
        },
        { navigateToResetPasswordConfirmation() }
    )

    private fun sendSmsWithLinkToResetPassword(userId: Long) {
        // Loading stays on through this second request and is turned off on either outcome, so the
        // button shows progress across both calls; the callbacks set value, which LiveData accepts
        // only on the main thread.
        compositeDisposable += sendLinkToResetPasswordProvider.sendSms(userId).subscribeBy(
            onError = {
                _isButtonLoading.value = false
                _showErrorDialog.value = it.resolveErrorMessage()
            },
            onSuccess = {
                _isButtonLoading.value = false
                navigateToResetPasswordConfirmation()
            }
        )
    }

    private fun navigateToCateringList(userCaterings: List<UiUserCatering>) {
        _navigateToCateringList.value = userCaterings
    }

    private fun navigateToResetPasswordConfirmation() {
        _navigateToResetPasswordConfirmation.value = Unit
    }

    override fun onCleared() {
        // After dispose the composite also disposes anything added later, so no callback reaches
        // this cleared ViewModel's LiveData.
        compositeDisposable.dispose()
    }

    fun logRecoverPasswordEvents() {
        // Logs two events for the same page type, page view first, then view content.
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.RECOVER_PASSWORD)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.RECOVER_PASSWORD)
    }

    /**
     * A not-found API error and a user with no caterings both mean the number matches no account,
     * so they share one message; each branch also stops loading.
     */
    private fun Throwable.handleResetPasswordError() = when (this) {
        is ApiException.NotFoundException, is NoCateringsForUserException -> {
            _isButtonLoading.value = false
            _showErrorDialog.value =
                RString.res(R.string.passworderrorsaccountNotLinkedWithPhoneNumber)
        }
        else -> {
            _isButtonLoading.value = false
            _showErrorDialog.value = resolveErrorMessage()
        }
    }

    private fun RString.handleCallingCodesError() {
        _callingCodesFetchState.postValue(FetchState.Error(this))
    }

    /**
     * Pairs the sorted codes with the one to preselect, which fetchCallingCodes sets to the first
     * code in sorted order.
     */
    data class CallingCodeSuccessData(
        val callingCodes: List<UiCallingCode>,
        val selected: UiCallingCode
    )
}
