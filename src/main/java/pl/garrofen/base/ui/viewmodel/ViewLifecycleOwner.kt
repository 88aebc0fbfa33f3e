package pl.garrofen.base.ui.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** For fragments: observes LiveData for as long as the fragment's view lives. */
interface ViewLifecycleOwner {

    fun <T> observeBy(liveData: LiveData<T>, observer: (T) -> Unit) = liveData.observeBy(Observer(observer))

    // Takes an Observer (a lambda or function reference converts to it): with a function type
    // both forms would have the same JVM signature.
    fun <T> LiveData<T>.observeBy(observer: Observer<T>) =
        observe((this@ViewLifecycleOwner as Fragment).viewLifecycleOwner, observer)
}
