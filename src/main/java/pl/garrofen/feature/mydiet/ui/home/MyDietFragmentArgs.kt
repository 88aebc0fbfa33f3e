/*
 * Carries the optional notification arguments of the my-diet screen through a Bundle under one
 * key, built directly or through Builder and read back with fromBundle; a missing key gives null
 * args.
 */
package pl.garrofen.feature.mydiet.ui.home

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe-Args class of myDietDummyFragment (nav graph my_diet). */
data class MyDietFragmentArgs(val myDietFragmentNotificationArgs: MyDietFragmentNotificationArgs? = null) : NavArgs {

    fun toBundle() = Bundle().apply { putParcelable(NOTIFICATION_ARGS, myDietFragmentNotificationArgs) }

    class Builder {
        private var myDietFragmentNotificationArgs: MyDietFragmentNotificationArgs? = null

        fun setMyDietFragmentNotificationArgs(value: MyDietFragmentNotificationArgs?) =
            apply { myDietFragmentNotificationArgs = value }

        fun build() = MyDietFragmentArgs(myDietFragmentNotificationArgs)
    }

    companion object {
        private const val NOTIFICATION_ARGS = "myDietFragmentNotificationArgs"

        /**
         * Sets the bundle's class loader to the one that loaded MyDietFragmentNotificationArgs
         * before reading, so the Parcelable can be unmarshalled.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = MyDietFragmentArgs(
            bundle.apply { classLoader = MyDietFragmentNotificationArgs::class.java.classLoader }
                .getParcelable(NOTIFICATION_ARGS)
        )
    }
}
