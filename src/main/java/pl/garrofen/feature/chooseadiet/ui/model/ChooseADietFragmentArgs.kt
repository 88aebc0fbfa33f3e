package pl.garrofen.feature.chooseadiet.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import pl.garrofen.feature.common.order.ShoppingCartData

/** The cart the diet list screen adds a diet to. */
@Parcelize
data class ChooseADietFragmentArgs(
    val shoppingCart: List<ShoppingCartData>,
) : Parcelable
