package pl.garrofen.utils

import android.content.Context
import android.graphics.Color
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.garrofen.R

/** The first locale of the configuration, if any. */
fun Context.getLocale(): Locale? = ConfigurationCompat.getLocales(resources.configuration)[0]

fun String.nullIfBlank(): String? = takeIf { it.isNotBlank() }

fun View.getString(@StringRes id: Int, vararg formatArgs: Any): String = context.getString(id, *formatArgs)

fun View.getDimenPixel(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Fragment.getColor(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

/** A colour from text such as "#1E88E5"; null when missing or not a colour. */
fun parseColorOrNull(rawColorHex: String?): Int? =
    rawColorHex?.let { runCatching { Color.parseColor(it.trim()) }.getOrNull() }

fun parseColorOrDefault(rawColorHex: String?, defaultColor: Int): Int = parseColorOrNull(rawColorHex) ?: defaultColor

/** The list with every element equal to old replaced by new. */
fun <T> replace(list: List<T>, old: T, new: T): List<T> = list.map { if (it == old) new else it }

/** Both latest values, once each source has one, and again on every change of either. */
fun <A, B> LiveData<A>.latestWith(other: LiveData<B>): LiveData<Pair<A, B>> =
    MediatorLiveData<Pair<A, B>>().also { result ->
        val emit = {
            val a = this@latestWith.value
            val b = other.value
            if (a != null && b != null) result.value = a to b
        }
        result.addSource(this) { emit() }
        result.addSource(other) { emit() }
    }

/**
 * Calls onText with the text once it has not changed for delayMs; stops with the scope. A later
 * call on the same field replaces the watcher an earlier one added.
 */
fun EditText.afterTextChangedDebounce(scope: CoroutineScope, delayMs: Long, onText: (String) -> Unit) {
    var pending: Job? = null
    (getTag(R.id.debouncedTextWatcher) as? TextWatcher)?.let(::removeTextChangedListener)
    setTag(R.id.debouncedTextWatcher, doAfterTextChanged { text ->
        pending?.cancel()
        pending = scope.launch {
            delay(delayMs)
            onText(text?.toString().orEmpty())
        }
    })
}

fun TextInputLayout.requireEditText(): EditText = requireNotNull(editText) { "$this has no EditText" }

fun TextInputLayout.getInputText(): String = editText?.text?.toString().orEmpty()

fun TextInputLayout.setInputText(text: String?) {
    editText?.setText(text)
}
