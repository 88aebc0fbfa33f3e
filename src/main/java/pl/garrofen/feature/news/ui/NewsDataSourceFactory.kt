/*
 * Supplies paging with NewsDataSources, each built from the same repository, mapper and
 * preferences. Every new source is posted to source, so observers can follow its fetch state or
 * invalidate it.
 */
package pl.garrofen.feature.news.ui

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import javax.inject.Inject
import pl.garrofen.feature.news.NewsMapper
import pl.garrofen.feature.news.repository.NewsRepository
import pl.garrofen.feature.news.ui.model.UiNews
import pl.garrofen.feature.sharedpreferences.AppPreferences

/** Makes a new NewsDataSource for every (re)load and publishes the current one. */
class NewsDataSourceFactory @Inject constructor(
    private val newsRepository: NewsRepository,
    private val mapper: NewsMapper,
    private val appPreferences: AppPreferences
) : DataSource.Factory<Int, UiNews>() {

    val source = MutableLiveData<NewsDataSource>()

    /**
     * postValue lets create run off the main thread.
     */
    override fun create(): DataSource<Int, UiNews> =
        NewsDataSource(newsRepository, mapper, appPreferences).also(source::postValue)
}
