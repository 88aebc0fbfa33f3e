package pl.garrofen.feature.autopay.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A started Autopay payment: the payment page the transaction continues on. */
@Parcelize
data class AutoPayPaymentResult(
    val url: String?,
) : Parcelable
