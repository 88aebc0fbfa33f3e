package pl.garrofen.feature.autopay.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import pl.bluemedia.autopay.sdk.model.enums.APEnvironmentEnum

/** An order to pay through Blue Media Autopay, with the merchant data the payment SDK is set up with. */
@Parcelize
data class AutoPayData(
    val orderId: Long,
    val token: String,
    val serviceId: String,
    val acceptorId: String,
    val environmentEnum: APEnvironmentEnum,
    val newAccountOrder: Boolean,
) : Parcelable
