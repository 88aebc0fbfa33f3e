package pl.garrofen.feature.exclusions.ui

import androidx.lifecycle.MutableLiveData
import pl.garrofen.feature.common.model.FetchState

/** Posts Success([result]); callable from any thread. */
fun <T> MutableLiveData<FetchState<T>>.postResult(result: T) = postValue(FetchState.Success(result))

/** Posts Error([throwable]); callable from any thread. */
fun <T> MutableLiveData<FetchState<T>>.postError(throwable: Throwable) = postValue(FetchState.Error(throwable))
