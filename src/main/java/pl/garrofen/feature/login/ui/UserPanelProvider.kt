/*
 * Fetches the user panel and the user profile from their repositories, maps both to UI models,
 * saves them to local storage and reports the result as FetchState values through LiveData. Both
 * public fetch methods run the same chain. getUserPanel also sends device data for notifications,
 * and that request needs the userId from the panel response. Each call posts Progress, subscribes
 * on the io scheduler and adds its subscription to one shared CompositeDisposable. After
 * dispose(), any later subscription added to it is disposed at once.
 */
package pl.garrofen.feature.login.ui

import android.app.Application
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import javax.inject.Inject
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.base.ui.data.UserPanelStorage
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.userpanel.UserPanelUpdater
import pl.garrofen.feature.common.userpanel.repository.UserPanelRepository
import pl.garrofen.feature.common.userprofile.UserProfileUpdater
import pl.garrofen.feature.common.userprofile.repository.UserDataRepository
import pl.garrofen.feature.mydiet.ui.home.mapper.UserPanelMapper
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel
import pl.garrofen.feature.pushnotifications.network.model.NotificationsDeviceDataRequest
import pl.garrofen.feature.pushnotifications.ui.NotificationProvider
import pl.garrofen.feature.selectdeliverymeals.ui.SelectMealsStore
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.userdata.ui.mapper.UserProfileResponseMapper
import pl.garrofen.feature.userdata.ui.model.UiUserProfile

class UserPanelProvider @Inject constructor(
    private val userPanelRepository: UserPanelRepository,
    private val userDataRepository: UserDataRepository,
    private val userPanelStorage: UserPanelStorage,
    private val appPreferences: AppPreferences,
    private val userProfileUpdater: UserProfileUpdater,
    private val firebaseCrashlytics: FirebaseCrashlytics,
    private val styleProvider: StyleProvider,
    private val application: Application,
    private val userPanelMapper: UserPanelMapper,
    private val userProfileMapper: UserProfileResponseMapper,
    private val notificationProvider: NotificationProvider,
    private val selectMealsStore: SelectMealsStore
) {

    /**
     * Holds the subscriptions from every fetch, so dispose() cancels whatever requests are still
     * in flight.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Each public method posts to and returns its own LiveData, so the two fetch paths never
     * overwrite each other's state. Repeated calls return the same instance.
     */
    private val userPanelFetchState: MutableLiveData<FetchState<UiUserPanel>> = MutableLiveData()
    private val userPanelNoDeviceDataFetchState: MutableLiveData<FetchState<UiUserPanel>> = MutableLiveData()

    /**
     * platform carries the OS release string and appVersion a fixed literal.
     * areNotificationsEnabled is always sent as true, whatever the system setting.
     */
    private fun getDeviceData(userId: Long) = NotificationsDeviceDataRequest(
        userId = userId,
        platform = Build.VERSION.RELEASE,
        appVersion = "3.4.8",
        deviceName = Build.MODEL,
        identifier = getDeviceId(),
        language = Locale.getDefault().language,
        areNotificationsEnabled = true
    )

    private fun getDeviceId(): String = appPreferences.getDeviceId()

    fun getUserPanel(): LiveData<FetchState<UiUserPanel>> {
        // postValue is used because callers and the later success or error handlers may not be on
        // the main thread.
        userPanelFetchState.postValue(FetchState.Progress())
        // The device-data request is zipped with the panel response and its own result is thrown
        // away. If that request fails, the whole chain fails and the error handler runs even
        // though the panel itself loaded.
        compositeDisposable += userPanelRepository.getUserPanel()
            .flatMap { userPanelNetworkResponse ->
                Single.just(userPanelNetworkResponse)
                    .zipWith(notificationProvider.sendDeviceDataWithUserPanelRequest(getDeviceData(userPanelNetworkResponse.userId))) { networkUserPanel, _ -> networkUserPanel }
            }
            .flatMap { userPanelNetworkResponse ->
                Single.just(userPanelNetworkResponse)
                    .zipWith(userDataRepository.getUserProfile()) { userPanelNetwork, userProfileNetwork ->
                        val uiUserPanel = userPanelMapper.mapFromNetwork(userPanelNetwork)
                        // The profile is mapped first and then given the panel's landscape logo,
                        // so the saved profile shows the company branding from the panel.
                        var uiUserProfile = userProfileMapper.mapFromNetwork(userProfileNetwork)
                        uiUserProfile = uiUserProfile.copy(logoImage = userPanelNetwork.logo.landscapeImage)

                        Pair(uiUserPanel, uiUserProfile)
                    }
            }
            .doOnSuccess { (userPanel, userProfile) ->
                firebaseCrashlytics.setUserId(userPanel.login)
                // These saves run inside doOnSuccess on the io thread, before the success handler
                // sees the panel. An exception thrown by any save turns the result into onError.
                saveUserPanelData(userPanel)
                saveCompaniesData(userPanel.company)
                saveUserProfileData(userProfile)
            }
            .map { (userPanel, _) -> userPanel }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = userPanelSuccessHandler(userPanelFetchState),
                onError = userPanelErrorHandler(userPanelFetchState)
            )

        return userPanelFetchState
    }

    /**
     * Same chain as getUserPanel without the device-data step, so nothing is sent to the
     * notifications backend.
     */
    fun getUserPanelWithoutSendingDeviceData(): LiveData<FetchState<UiUserPanel>> {
        userPanelNoDeviceDataFetchState.postValue(FetchState.Progress())
        compositeDisposable += userPanelRepository.getUserPanel()
            .flatMap { userPanelNetworkResponse ->
                Single.just(userPanelNetworkResponse)
                    .zipWith(userDataRepository.getUserProfile()) { userPanelNetwork, userProfileNetwork ->
                        val uiUserPanel = userPanelMapper.mapFromNetwork(userPanelNetwork)
                        // Same logo override as in getUserPanel, which keeps both paths saving an
                        // identical profile.
                        var uiUserProfile = userProfileMapper.mapFromNetwork(userProfileNetwork)
                        uiUserProfile = uiUserProfile.copy(logoImage = userPanelNetwork.logo.landscapeImage)

                        Pair(uiUserPanel, uiUserProfile)
                    }
            }
            .doOnSuccess { (userPanel, userProfile) ->
                firebaseCrashlytics.setUserId(userPanel.login)
                saveUserPanelData(userPanel)
                saveCompaniesData(userPanel.company)
                saveUserProfileData(userProfile)
            }
            .map { (userPanel, _) -> userPanel }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = userPanelNoDeviceDataSuccessHandler(userPanelNoDeviceDataFetchState),
                onError = userPanelNoDeviceDataErrorHandler(userPanelNoDeviceDataFetchState)
            )

        return userPanelNoDeviceDataFetchState
    }

    /**
     * Company data is kept only in AppPreferences, separate from the rest of the panel data.
     */
    private fun saveCompaniesData(companyStorage: CompanyStorage) {
        appPreferences.setCompanyStorage(companyStorage)
    }

    private fun saveUserProfileData(userProfile: UiUserProfile) {
        userProfileUpdater.update(userProfile)
    }

    /**
     * Passes the panel and the stores it writes to on to UserPanelUpdater.saveUserPanelData.
     */
    private fun saveUserPanelData(uiUserPanel: UiUserPanel) {
        UserPanelUpdater.saveUserPanelData(
            uiUserPanel,
            application,
            appPreferences,
            userPanelStorage,
            styleProvider,
            selectMealsStore
        )
    }

    /**
     * Disposes the shared container. Call it when the owner is destroyed, since calls made
     * afterwards are cancelled right away and their LiveData stays at Progress.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }
}
