/*
 * Retrofit declarations of the news list call, each taking the full URL at call time; the public
 * variant also names the company.
 */
package pl.garrofen.feature.news.network.service

import io.reactivex.Single
import pl.garrofen.feature.news.network.model.NetworkNewsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** News of the logged-in user's company. */
interface NewsService {
    /**
     * Returns the raw Response so callers can inspect the status before reading the body.
     */
    @GET
    fun getAllNews(
        @Url url: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Single<Response<NetworkNewsResponse>>
}

/** News of a company, without a session. */
interface NewsPublicService {
    @GET
    fun getAllNews(
        @Url url: String,
        @Query("companyId") companyId: Long,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Single<Response<NetworkNewsResponse>>
}
