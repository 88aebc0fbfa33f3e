/*
 * Carries the three arguments of the Autopay transaction screen to and from a Bundle, under keys
 * equal to the property names: two Parcelables and an enum stored as Serializable.
 */
package pl.garrofen.feature.autopaytransaction.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import pl.garrofen.feature.autopay.ui.AutoPayPaymentMethod
import pl.garrofen.feature.autopay.ui.model.AutoPayData
import pl.garrofen.feature.autopay.ui.model.AutoPayPaymentResult

/** Safe-Args of the autoPayTransactionFragment destination (new_order graph). */
@Suppress("DEPRECATION")
data class AutoPayTransactionFragmentArgs(
    val autoPayData: AutoPayData,
    val paymentResult: AutoPayPaymentResult,
    val autoPayPaymentMethod: AutoPayPaymentMethod,
) {
    /**
     * The keys must match those read in fromBundle; the enum goes in as a Serializable, which
     * every Kotlin enum is.
     */
    fun toBundle(): Bundle = bundleOf(
        "autoPayData" to autoPayData,
        "paymentResult" to paymentResult,
        "autoPayPaymentMethod" to autoPayPaymentMethod,
    )

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AutoPayTransactionFragmentArgs {
            // Without the app's class loader, unparcelling AutoPayData and AutoPayPaymentResult
            // could fail to find those classes.
            bundle.classLoader = AutoPayTransactionFragmentArgs::class.java.classLoader
            // Any missing key fails fast with IllegalArgumentException naming it; the nullable
            // cast turns a missing method into null for requireNotNull rather than a failed cast.
            return AutoPayTransactionFragmentArgs(
                requireNotNull(bundle.getParcelable("autoPayData")) { "Required argument \"autoPayData\" is missing" },
                requireNotNull(bundle.getParcelable("paymentResult")) { "Required argument \"paymentResult\" is missing" },
                requireNotNull(bundle.getSerializable("autoPayPaymentMethod") as AutoPayPaymentMethod?) {
                    "Required argument \"autoPayPaymentMethod\" is missing"
                },
            )
        }
    }
}
