/*
 * Navigation arguments of the More screen, written to and read from a bundle under the same
 * openSurveys key. The flag defaults to false when it is unset in the builder or missing from the
 * bundle.
 */
package pl.garrofen.feature.more.ui

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe-Args class of moreDummyFragment (nav graph more). */
data class MoreFragmentArgs(val openSurveys: Boolean = false) : NavArgs {

    fun toBundle() = Bundle().apply { putBoolean(OPEN_SURVEYS, openSurveys) }

    class Builder {
        private var openSurveys = false

        fun setOpenSurveys(value: Boolean) = apply { openSurveys = value }

        fun build() = MoreFragmentArgs(openSurveys)
    }

    companion object {
        private const val OPEN_SURVEYS = "openSurveys"

        @JvmStatic
        fun fromBundle(bundle: Bundle) = MoreFragmentArgs(bundle.getBoolean(OPEN_SURVEYS, false))
    }
}
