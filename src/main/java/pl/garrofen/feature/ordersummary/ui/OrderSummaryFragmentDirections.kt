/*
 * Builds NavDirections for the navigation actions that leave the order summary screen, pairing an
 * action id from R.id with a Bundle of arguments. Each companion factory returns a private Action
 * holding that id and bundle. Actions without arguments get an empty Bundle. Bundle keys are
 * string literals that have to match the argument names the destination reads.
 */
package pl.garrofen.feature.ordersummary.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import pl.garrofen.R
import pl.garrofen.feature.chooseadditions.details.ui.model.ChooseAdditionsDetailsFragmentArgs
import pl.garrofen.feature.ordersummary.ui.model.UiOrderResult
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

/** Safe-Args directions of orderSummaryFragment in the new_order graph. */
class OrderSummaryFragmentDirections private constructor() {

    /**
     * Minimal NavDirections: the navigation controller reads the destination action and its
     * arguments through these two getters.
     */
    private class Action(private val id: Int, private val args: Bundle = Bundle()) : NavDirections {
        override fun getActionId() = id
        override fun getArguments() = args
    }

    companion object {
        fun actionOrderSummaryFragmentToInformationClauseFragment(url: String, isPdf: Boolean): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_informationClauseFragment, bundleOf("url" to url, "isPdf" to isPdf))

        /**
         * bundleOf picks the put method from the value's runtime type; a value it cannot store,
         * such as one that is neither Parcelable nor Serializable, makes it throw
         * IllegalArgumentException.
         */
        fun actionOrderSummaryFragmentToConfirmationFragment(orderResult: UiOrderResult): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_confirmationFragment, bundleOf("orderResult" to orderResult))

        /**
         * No arguments here, so the default empty Bundle is sent.
         */
        fun actionOrderSummaryFragmentToSelectDeliveryMealsFragment(): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_selectDeliveryMealsFragment)

        fun actionOrderSummaryFragmentToChooseAdditionsFragment(): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_chooseAdditionsFragment)

        /**
         * The whole args object goes under a single key instead of being spread into separate
         * entries.
         */
        fun actionOrderSummaryFragmentToChooseAdditionsDetailsFragment(args: ChooseAdditionsDetailsFragmentArgs): NavDirections =
            Action(
                R.id.action_orderSummaryFragment_to_chooseAdditionsDetailsFragment,
                bundleOf("chooseAdditionsDetailsFragmentArgs" to args)
            )

        fun actionOrderSummaryFragmentToDietConfigurationFragment(): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_dietConfigurationFragment)

        fun actionOrderSummaryFragmentToAlaCarteSelectionFragment(): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_alaCarteSelectionFragment)

        fun actionOrderSummaryFragmentToChooseADeliveryAddressFragment(): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_chooseADeliveryAddressFragment)

        fun actionOrderSummaryFragmentToPickupPointDetailsFragment(pickupPoint: UiPickupPoint): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_pickupPointDetailsFragment, bundleOf("pickupPoint" to pickupPoint))

        /**
         * dietOwner may be null; bundleOf stores a null value under "dietOwner" and does not drop
         * the key.
         */
        fun actionOrderSummaryFragmentToSelectDietOwnerFragment(dietOwner: UiDietOwner?): NavDirections =
            Action(R.id.action_orderSummaryFragment_to_selectDietOwnerFragment, bundleOf("dietOwner" to dietOwner))
    }
}
