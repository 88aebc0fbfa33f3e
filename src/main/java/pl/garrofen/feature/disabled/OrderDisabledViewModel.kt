package pl.garrofen.feature.disabled

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import pl.garrofen.feature.sharedpreferences.AppPreferences

@HiltViewModel
class OrderDisabledViewModel @Inject constructor(appPreferences: AppPreferences) : ViewModel() {

    /** The company's text (HTML) for when ordering is disabled; empty when the company has none. */
    val content: String = appPreferences.companyStorage.companyInfo.infoOrderDisabled.orEmpty()
}
