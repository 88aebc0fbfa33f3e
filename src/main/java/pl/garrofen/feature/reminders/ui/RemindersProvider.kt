/*
 * Turns a user's switch of one of three server-side notification settings into a LiveData stream
 * of FetchState. Each setter compares the wanted value with the flag stored in
 * appPreferences.companyStorage. An equal flag is answered at once with Success. A different flag
 * posts Progress, sends a NotificationUpdateRequest through the repository on the io scheduler,
 * saves the new flag once the server accepts it and then posts Success, or posts Error on failure.
 * Each setting has its own MutableLiveData, returned on every call, and all requests share one
 * CompositeDisposable that dispose() cancels.
 */
package pl.garrofen.feature.reminders.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.reminders.model.NotificationCode
import pl.garrofen.feature.reminders.model.ReminderNotificationState
import pl.garrofen.feature.reminders.network.model.NotificationUpdateRequest
import pl.garrofen.feature.reminders.repository.RemindersRepository
import pl.garrofen.feature.sharedpreferences.AppPreferences

class RemindersProvider @Inject constructor(
    private val remindersRepository: RemindersRepository,
    private val appPreferences: AppPreferences
) {
    /**
     * Holds every pending update request of the three setters. Once dispose() has run, RxJava
     * disposes any request added to it right away.
     */
    private val compositeDisposable = CompositeDisposable()

    private val endingOrderFetchState = MutableLiveData<FetchState<Boolean>>()

    fun setEndingOrderEnabled(enabled: Boolean): LiveData<FetchState<Boolean>> {
        // Compares with the stored flag, not with the last requested value. While a request is in
        // flight the flag still holds its old value, so asking for that old value again returns
        // Success without a request.
        if (enabled == appPreferences.companyStorage.userEndingOrderNotificationsEnabled) {
            endingOrderFetchState.postValue(FetchState.Success(enabled))
        } else {
            // postValue hands the value to the main thread. If Progress and the answer are both
            // posted before it runs, observers get only the later value.
            endingOrderFetchState.postValue(FetchState.Progress())

            val request = NotificationUpdateRequest(
                name = NotificationCode.ENDING_ORDER_NOTIFICATION,
                active = enabled
            )

            // subscribeOn starts the request on the io scheduler. The callbacks publish through
            // postValue, so the thread they run on does not matter.
            compositeDisposable += remindersRepository.updateNotificationState(request)
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    // The stored flag changes only after the server accepts the update and before
                    // Success is posted. On error it keeps its old value, so the check above does
                    // not skip a repeated request. The read and write of the storage are one step,
                    // so two switches answered at once both keep their flags.
                    synchronized(appPreferences) {
                        appPreferences.companyStorage =
                            appPreferences.companyStorage.copy(userEndingOrderNotificationsEnabled = enabled)
                    }
                }
                .subscribeBy(
                    onSuccess = { endingOrderFetchState.postValue(FetchState.Success(enabled)) },
                    onError = { endingOrderFetchState.postValue(FetchState.Error(it)) }
                )
        }

        return endingOrderFetchState
    }

    private val deliveryFetchState =
        MutableLiveData<FetchState<ReminderNotificationState>>()

    /**
     * Works like setEndingOrderEnabled but answers with a ReminderNotificationState. It pairs the
     * company-level deliveryNotificationsEnabled, which is only read here, with the user's flag.
     */
    fun setDeliveryEnabled(enabled: Boolean): LiveData<FetchState<ReminderNotificationState>> {
        if (enabled == appPreferences.companyStorage.userDeliveryNotificationsEnabled) {
            deliveryFetchState.postValue(
                FetchState.Success(
                    ReminderNotificationState(
                        deliveryNotificationsEnabled = appPreferences.companyStorage.deliveryNotificationsEnabled,
                        userDeliveryNotificationsEnabled = appPreferences.companyStorage.userDeliveryNotificationsEnabled
                    )
                )
            )
        } else {
            deliveryFetchState.postValue(FetchState.Progress())

            val request = NotificationUpdateRequest(
                name = NotificationCode.DELIVERY_NOTIFICATION,
                active = enabled
            )

            // doOnSuccess stands before subscribeOn here. subscribeOn affects the subscription
            // wherever it sits in the chain, so the request still starts on the io scheduler.
            compositeDisposable += remindersRepository.updateNotificationState(request)
                .doOnSuccess {
                    synchronized(appPreferences) {
                        appPreferences.companyStorage =
                            appPreferences.companyStorage.copy(userDeliveryNotificationsEnabled = enabled)
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onSuccess = {
                        deliveryFetchState.postValue(
                            FetchState.Success(
                                ReminderNotificationState(
                                    deliveryNotificationsEnabled = appPreferences.companyStorage.deliveryNotificationsEnabled,
                                    userDeliveryNotificationsEnabled = enabled
                                )
                            )
                        )
                    },
                    onError = { deliveryFetchState.postValue(FetchState.Error(it)) }
                )
        }

        return deliveryFetchState
    }

    private val selectMealsFetchState =
        MutableLiveData<FetchState<ReminderNotificationState>>()

    /**
     * Follows setDeliveryEnabled for the meals-selection setting. It carries
     * mealsSelectionNotificationsEnabled and the user's meals-selection flag in the
     * ReminderNotificationState fields named for delivery, so observers read those two fields for
     * this setting.
     */
    fun setSelectDishEnabled(enabled: Boolean): LiveData<FetchState<ReminderNotificationState>> {
        if (enabled == appPreferences.companyStorage.userMealsSelectionNotificationsEnabled) {
            selectMealsFetchState.postValue(
                FetchState.Success(

                    ReminderNotificationState(
                        deliveryNotificationsEnabled = appPreferences.companyStorage.mealsSelectionNotificationsEnabled,
                        userDeliveryNotificationsEnabled = appPreferences.companyStorage.userMealsSelectionNotificationsEnabled
                    )
                )
            )
        } else {
            selectMealsFetchState.postValue(FetchState.Progress())

            val request = NotificationUpdateRequest(
                name = NotificationCode.MEALS_SELECTION_NOTIFICATION,
                active = enabled
            )

            compositeDisposable += remindersRepository.updateNotificationState(request)
                .doOnSuccess {
                    synchronized(appPreferences) {
                        appPreferences.companyStorage =
                            appPreferences.companyStorage.copy(userMealsSelectionNotificationsEnabled = enabled)
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onSuccess = {
                        selectMealsFetchState.postValue(
                            FetchState.Success(
                                ReminderNotificationState(
                                    deliveryNotificationsEnabled = appPreferences.companyStorage.mealsSelectionNotificationsEnabled,
                                    userDeliveryNotificationsEnabled = enabled
                                )
                            )
                        )
                    },
                    onError = { selectMealsFetchState.postValue(FetchState.Error(it)) }
                )
        }

        return selectMealsFetchState
    }

    /**
     * Cancels all pending requests. A request cancelled before it answers posts neither Success
     * nor Error, so its LiveData may stay at Progress.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }
}
