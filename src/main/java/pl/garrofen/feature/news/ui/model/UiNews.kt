/*
 * The news list row's model; its text fields are never null.
 */
package pl.garrofen.feature.news.ui.model

data class UiNews(
    val id: Long,
    val name: String,
    val date: String,
    val image: String?
)
