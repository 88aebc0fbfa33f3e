package pl.garrofen.feature.newsdetails.network.service

import io.reactivex.Single
import pl.garrofen.feature.newsdetails.network.model.NetworkNewsDetails
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** One news item of the logged-in user's company. */
interface NewsDetailsService {
    @GET
    fun getNewsDetails(@Url url: String): Single<Response<NetworkNewsDetails>>
}

/** One news item of a company, without a session. */
interface NewsDetailsPublicService {
    @GET
    fun getNewsDetails(
        @Url url: String,
        @Query("companyId") companyId: Long
    ): Single<Response<NetworkNewsDetails>>
}
