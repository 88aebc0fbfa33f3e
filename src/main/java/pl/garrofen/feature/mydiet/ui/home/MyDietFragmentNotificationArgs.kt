package pl.garrofen.feature.mydiet.ui.home

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What a notification hands the my-diet screen: the id of the entity it refers to (a discount). */
@Parcelize
data class MyDietFragmentNotificationArgs(val id: Int) : Parcelable
