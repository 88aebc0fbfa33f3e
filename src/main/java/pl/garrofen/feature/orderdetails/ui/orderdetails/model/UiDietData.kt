package pl.garrofen.feature.orderdetails.ui.orderdetails.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One diet of an order, with its delivery days. */
@Parcelize
data class UiDietData(
    val orderId: Long,
    val orderDietId: Long,
    val dietVariantId: Long,
    val orderPeriodId: Long,
    val dietName: String,
    val variantName: String,
    val dietOwnerName: String,
    val subscriptionId: Long?,
    val days: List<UiDayData>,
) : Parcelable
