/*
 * Backs the contact screen and chooses the data source by login state. With a stored access token,
 * setting the trigger makes switchMap call ContactProvider and expose its fetch states. Without
 * one, contact details are built from cached company preferences and sent as an InitUi event. The
 * class also picks the logo to show, logs analytics page events and disposes the provider's
 * subscriptions when cleared.
 */
package pl.garrofen.feature.contact.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.contact.ui.model.UiContact
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.facebookevents.model.EventPageType
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper

@HiltViewModel
class ContactViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
    private val contactProvider: ContactProvider
) : ViewModel() {
    /**
     * Each assignment reruns switchMap, which starts a new fetch and switches to the provider's
     * LiveData. The fetch only begins once contactFetchState has an active observer.
     */
    private val _fetchContactData = MutableLiveData<Unit>()
    val contactFetchState: LiveData<FetchState<UiContact>> =
        _fetchContactData.switchMap { contactProvider.getContactData() }

    /**
     * CONFLATED keeps only the latest undelivered event, so an InitUi sent before the screen
     * collects is held rather than lost, and send never suspends.
     */
    private val _eventChannel = Channel<ContactEvent>(Channel.CONFLATED)
    val eventFlow: Flow<ContactEvent> = _eventChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            if (appPreferences.accessToken != null) {
                _fetchContactData.value = Unit
            } else {
                val companyContactData = getCompanyContactData()
                _eventChannel.send(ContactEvent.InitUi(companyContactData))
            }
        }
    }

    /**
     * Unlike ContactMapper, blank stored links are kept as they are, not turned into null. A
     * missing contact or address block yields null links and empty texts.
     */
    private fun getCompanyContactData(): UiContact {
        val contactData = appPreferences.companyStorage.contactData
        val addressData = appPreferences.companyStorage.addressData
        return UiContact(
            companyId = appPreferences.companyStorage.companyId.toInt(),
            phone = contactData?.phone,
            email = contactData?.email,
            website = contactData?.website,
            facebook = contactData?.facebook,
            instagram = contactData?.instagram,
            youtube = contactData?.youtube,
            whatsapp = contactData?.whatsapp,
            tiktok = contactData?.tiktok,
            messenger = contactData?.messenger,
            dietician = contactData?.dietician,
            street = addressData?.street ?: "",
            city = addressData?.city ?: "",
            longitude = addressData?.longitude,
            latitude = addressData?.latitude,
            openHours = addressData?.openHours ?: "",
            contactData = contactData?.contactData ?: ""
        )

    }

    /**
     * Prefers a non-blank user panel logo and otherwise falls back to the company's landscape
     * image. It is null when neither exists.
     */
    val companyLogo: String?
        get() {
            return appPreferences.userPanelStorage.logo?.takeIf { it.isNotBlank() }
                ?: appPreferences.companyStorage.logo?.landscapeImage
        }

    /**
     * Stops fetches that are still running once the ViewModel is discarded.
     */
    override fun onCleared() {
        contactProvider.dispose()
    }

    fun logContactEvents() {
        googleAnalyticsEventsHelper.logPageViewEvent(EventPageType.CONTACT)
        googleAnalyticsEventsHelper.logViewContentEvent(EventPageType.CONTACT)
    }

    /**
     * This is the only event type. It carries the cached contact details for the path without an
     * access token.
     */
    sealed class ContactEvent {
        data class InitUi(val data: UiContact) : ContactEvent()
    }
}
