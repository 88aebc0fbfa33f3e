/*
 * Tells the Autopay transaction screen whether a user session exists, judged only by whether an
 * access token is stored.
 */
package pl.garrofen.feature.autopaytransaction.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.feature.sharedpreferences.AppPreferences

@HiltViewModel
class AutoPayTransactionViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
) : ViewModel() {

    /** Any stored access token counts as a session. */
    fun hasSession(): Boolean = appPreferences.accessToken != null
}
