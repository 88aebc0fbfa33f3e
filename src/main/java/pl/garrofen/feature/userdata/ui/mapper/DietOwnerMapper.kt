/*
 * Turns a backend diet owner into its UI form: a missing name becomes blank and missing exclusions
 * an empty list.
 */
package pl.garrofen.feature.userdata.ui.mapper

import javax.inject.Inject
import pl.garrofen.feature.common.userprofile.network.model.NetworkDietOwner
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

class DietOwnerMapper @Inject constructor() {
    fun map(dietOwner: NetworkDietOwner): UiDietOwner =
        UiDietOwner(dietOwner.id, dietOwner.name.orEmpty(), dietOwner.exclusions.orEmpty())
}
