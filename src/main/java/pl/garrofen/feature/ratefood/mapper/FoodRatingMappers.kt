/*
 * Maps the user's rating form to the network request and the server's answer to the UI model,
 * field by field; only the outgoing comment is reshaped.
 */
package pl.garrofen.feature.ratefood.mapper

import javax.inject.Inject
import pl.garrofen.feature.ratefood.network.model.NetworkFoodRatingRequest
import pl.garrofen.feature.ratefood.network.model.NetworkFoodRatingResponse
import pl.garrofen.feature.ratefood.ui.model.UiFoodRating
import pl.garrofen.feature.ratefood.ui.model.UiFoodRatingForm
import pl.garrofen.utils.nullIfBlank

class FoodRatingRequestMapper @Inject constructor() {
    /**
     * The comment is trimmed before nullIfBlank sees it, so surrounding spaces never reach the
     * server; a null comment stays null through the safe calls.
     */
    fun map(form: UiFoodRatingForm) = NetworkFoodRatingRequest(form.score, form.comment?.trim()?.nullIfBlank())
}

class FoodRatingUiMapper @Inject constructor() {
    fun map(response: NetworkFoodRatingResponse) = UiFoodRating(response.rating, response.comment, response.loyaltyPoints)
}
