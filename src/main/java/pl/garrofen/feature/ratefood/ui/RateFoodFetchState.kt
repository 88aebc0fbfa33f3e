/*
 * Shortcuts that post a success or error FetchState; postValue hands the value to the main thread,
 * so background callers may use them.
 */
package pl.garrofen.feature.ratefood.ui

import androidx.lifecycle.MutableLiveData
import pl.garrofen.feature.common.model.FetchState

fun <T> MutableLiveData<FetchState<T>>.postData(data: T) = postValue(FetchState.Success(data))

fun <T> MutableLiveData<FetchState<T>>.postError(throwable: Throwable) = postValue(FetchState.Error(throwable))
