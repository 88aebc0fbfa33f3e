package pl.garrofen.feature.resetpassword.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A catering the user has an account ([userId]) in, and the endpoint of its backend. */
@Parcelize
data class UiUserCatering(
    val tenantId: Long,
    val name: String,
    val code: String?,
    val endpointUrl: String?,
    val userId: Long
) : Parcelable
