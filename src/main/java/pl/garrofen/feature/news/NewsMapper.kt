/*
 * Maps one network news item to UiNews, turning missing text into empty strings and a blank or
 * missing image into null.
 */
package pl.garrofen.feature.news

import javax.inject.Inject
import pl.garrofen.feature.news.network.model.NetworkNews
import pl.garrofen.feature.news.ui.model.UiNews
import pl.garrofen.utils.mapper.NetworkMapper

class NewsMapper @Inject constructor() : NetworkMapper<NetworkNews, UiNews> {
    override fun mapFromNetwork(response: NetworkNews) = with(response) {
        UiNews(id, name ?: "", date ?: "", image?.takeIf { it.isNotBlank() })
    }
}
