/*
 * Maps a network reward to its UI form, turning a missing name or description into an empty
 * string.
 */
package pl.garrofen.feature.loyaltyrewards.ui.mapper

import javax.inject.Inject
import pl.garrofen.feature.loyaltyrewards.network.model.NetworkLoyaltyReward
import pl.garrofen.feature.loyaltyrewards.network.model.UiLoyaltyReward
import pl.garrofen.utils.mapper.NetworkMapper

/** Missing texts become blank. */
class LoyaltyRewardActivityMapper @Inject constructor() : NetworkMapper<NetworkLoyaltyReward, UiLoyaltyReward> {
    override fun mapFromNetwork(response: NetworkLoyaltyReward): UiLoyaltyReward = with(response) {
        // The id and points are passed through unchanged.
        UiLoyaltyReward(id, name.orEmpty(), description.orEmpty(), points)
    }
}
