package pl.garrofen.feature.login.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import pl.garrofen.feature.login.ui.model.DeepLinkData

/** Hand-written Safe-Args class of loginPasswordFragment (nav graph login). */
data class LoginPasswordFragmentArgs(
    val endpointUrl: String?,
    val login: String,
    val deepLinkData: DeepLinkData? = null
) : NavArgs {
    fun toBundle(): Bundle = bundleOf("endpointUrl" to endpointUrl, "login" to login, "deepLinkData" to deepLinkData)

    /** Directions of [actionId], a nav action to this destination, with these arguments. */
    fun toDirections(actionId: Int): NavDirections = object : NavDirections {
        override fun getActionId() = actionId
        override fun getArguments() = toBundle()
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = LoginPasswordFragmentArgs(
            bundle.getString("endpointUrl"),
            bundle.getString("login")!!,
            bundle.getParcelable("deepLinkData")
        )
    }
}
