/*
 * Shows failures as long toasts through the application context. A Throwable is turned into text
 * by resolveErrorMessage, while a string resource id is read directly.
 */
package pl.garrofen.base.ui.error

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Tells the user about a failure with a toast. */
class ErrorHandler @Inject constructor(@ApplicationContext private val context: Context) {

    fun makeError(throwable: Throwable) = show(throwable.resolveErrorMessage().get(context))

    fun makeError(@StringRes message: Int) = show(context.getString(message))

    private fun show(text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}
