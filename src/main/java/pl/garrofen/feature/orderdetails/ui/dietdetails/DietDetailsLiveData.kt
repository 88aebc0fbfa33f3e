/*
 * Extension functions that post a diet-details fetch result to the LiveData as Error or Success;
 * postValue accepts calls from any thread and delivers the value on the main thread.
 */
package pl.garrofen.feature.orderdetails.ui.dietdetails

import androidx.lifecycle.MutableLiveData
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.orderdetails.ui.dietdetails.DietDetailsProvider.DietAndUi

fun MutableLiveData<FetchState<DietAndUi>>.onOrderDetailsError(throwable: Throwable) = postValue(FetchState.Error(throwable))

fun MutableLiveData<FetchState<DietAndUi>>.onOrderDetailsSuccess(dietAndUi: DietAndUi) = postValue(FetchState.Success(dietAndUi))
