/*
 * Network shape of a single news item, as NewsDetailsMapper reads it.
 */
package pl.garrofen.feature.newsdetails.network.model

data class NetworkNewsDetails(
    val id: Int,
    val name: String?,
    val date: String?,
    val image: String?,
    val content: String?,
    val displayOnTheHomeScreen: Boolean?,
    val displayOnTheProductList: Boolean?
)
