package pl.garrofen.feature.chooseadditions.details.ui.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import pl.garrofen.base.ui.adapter.delegates.addition.UiAddition
import pl.garrofen.feature.chooseadditions.ui.model.ChooseAdditionsDetailsScreenType

/** The addition the addition details screen shows, and for which diet of the order. */
@Parcelize
data class ChooseAdditionsDetailsFragmentArgs(
    val uiAddition: UiAddition,
    val screenType: ChooseAdditionsDetailsScreenType,
    val orderDietId: Long?,
) : Parcelable
