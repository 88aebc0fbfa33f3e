/*
 * Network shapes of a paged news list.
 */
package pl.garrofen.feature.news.network.model

/** One page of news. */
data class NetworkNewsResponse(
    val totalPages: Int,
    val content: List<NetworkNews>
)

/**
 * Nullable fields are defaulted by NewsMapper.
 */
data class NetworkNews(
    val id: Long,
    val name: String?,
    val date: String?,
    val image: String?
)
