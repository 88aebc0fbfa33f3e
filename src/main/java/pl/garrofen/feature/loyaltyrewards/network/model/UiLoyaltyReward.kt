package pl.garrofen.feature.loyaltyrewards.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A reward of the loyalty program and the points it costs. */
@Parcelize
data class UiLoyaltyReward(
    val id: Long,
    val name: String,
    val description: String,
    val points: Int,
) : Parcelable

data class NetworkLoyaltyReward(
    val id: Long,
    val name: String?,
    val description: String?,
    val points: Int,
)
