/*
 * Turns a backend diet into its list item; a null name becomes an empty string.
 */
package pl.garrofen.feature.chooseadiet

import javax.inject.Inject
import pl.garrofen.feature.chooseadiet.ui.model.UiChoseADiet
import pl.garrofen.feature.order.network.model.NetworkDiet

class ChooseADietMapper @Inject constructor() {
    fun mapFromNetwork(diet: NetworkDiet) = UiChoseADiet(diet.dietId, diet.name.orEmpty(), diet.description)
}
