/*
 * Navigation arguments and directions for the screen where the user picks one of the login's
 * caterings. The args carry the caterings as a Parcelable array, the login and optional deep-link
 * styling through a Bundle. The directions reuse LoginPasswordFragmentArgs, so the next screen
 * gets the chosen endpoint.
 */
package pl.garrofen.feature.login.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import pl.garrofen.R
import pl.garrofen.feature.login.ui.model.DeepLinkData
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering

/** Hand-written Safe-Args class of loginChooseCateringFragment (nav graph login). */
class LoginChooseCateringFragmentArgs(
    val userCaterings: Array<UiUserCatering>,
    val userLogin: String,
    val deepLinkData: DeepLinkData? = null
) : NavArgs {
    /**
     * The keys must match those read in fromBundle.
     */
    fun toBundle(): Bundle =
        bundleOf("userCaterings" to userCaterings, "userLogin" to userLogin, "deepLinkData" to deepLinkData)

    companion object {
        // Throws a NullPointerException when userCaterings or userLogin is missing. Each element
        // of the Parcelable array is cast back to UiUserCatering.
        @JvmStatic
        fun fromBundle(bundle: Bundle) = LoginChooseCateringFragmentArgs(
            bundle.getParcelableArray("userCaterings")!!.map { it as UiUserCatering }.toTypedArray(),
            bundle.getString("userLogin")!!,
            bundle.getParcelable("deepLinkData")
        )
    }
}

/** Hand-written Safe-Args directions from loginChooseCateringFragment. */
class LoginChooseCateringFragmentDirections private constructor() {
    companion object {
        fun actionLoginChooseCateringFragmentToLoginPasswordFragment(
            endpointUrl: String?,
            login: String,
            deepLinkData: DeepLinkData?
        ): NavDirections = LoginPasswordFragmentArgs(endpointUrl, login, deepLinkData)
            .toDirections(R.id.action_loginChooseCateringFragment_to_loginPasswordFragment)
    }
}
