package pl.garrofen.feature.news.repository

import io.reactivex.Single
import pl.garrofen.feature.news.network.model.NetworkNewsResponse

interface NewsRepository {
    /** One zero-based page of the company's news. */
    fun getAllNews(page: Int, size: Int, companyId: Long): Single<NetworkNewsResponse>
}
