/*
 * Maps one network news item to UiNewsDetails: missing text becomes empty, a blank image becomes
 * null and a missing display flag becomes false.
 */
package pl.garrofen.feature.newsdetails

import javax.inject.Inject
import pl.garrofen.feature.newsdetails.network.model.NetworkNewsDetails
import pl.garrofen.feature.newsdetails.ui.model.UiNewsDetails

class NewsDetailsMapper @Inject constructor() {
    /**
     * Comparing with true turns a null flag into false.
     */
    fun mapToUi(news: NetworkNewsDetails) = with(news) {
        UiNewsDetails(
            id = id,
            name = name ?: "",
            date = date ?: "",
            image = image?.takeIf { it.isNotBlank() },
            content = content ?: "",
            displayOnTheHomeScreen = displayOnTheHomeScreen == true,
            displayOnTheProductList = displayOnTheProductList == true
        )
    }
}
